// Stand-in for FML's IModInfo: plain replacement, only what this project calls.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getModId();
    Object getVersion();
}
