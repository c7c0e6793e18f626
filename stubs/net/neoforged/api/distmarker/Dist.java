// Stand-in for NeoForge's Dist: plain replacement, only what this project calls.
package net.neoforged.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
