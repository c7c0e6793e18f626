// Stand-in for FML's IModInfo: plain replacement, only what this project calls.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getModId();
    Object getVersion();
    /** The mods.toml's displayName (the mod list shows it). */
    default String getDisplayName() { return getModId(); }
    default String getDescription() { return ""; }
}
