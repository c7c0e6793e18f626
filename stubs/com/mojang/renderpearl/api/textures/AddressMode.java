// Stand-in for the renderer's AddressMode: how a sampler reads past a texture's edge.
package com.mojang.renderpearl.api.textures;

public enum AddressMode { REPEAT, CLAMP_TO_EDGE }
