// Stand-in for FML's IExtensionPoint: plain replacement, only what this project calls.
package net.neoforged.fml;

public interface IExtensionPoint {
}
