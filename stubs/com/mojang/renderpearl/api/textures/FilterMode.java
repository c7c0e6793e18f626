// Stand-in for the renderer's FilterMode: a sampler's filtering.
package com.mojang.renderpearl.api.textures;

public enum FilterMode { NEAREST, LINEAR }
