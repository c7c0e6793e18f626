/*
 * Defines three graphics presets, each holding a label, a shader zip name, that zip's expected
 * SHA-256, and the shader option values written to the zip's .txt file. OFF has empty strings and
 * no options. `packs` derives each preset's resource pack selection from the current one.
 */
package com.raldelor.graphics.quality;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public enum QualityPreset {
	LIGHT("Light", "MakeUp-UltraFast-9.6.zip", "71319ea5d0ad114143ef1c334890e315dbf1eeb2318d6bc35f3e5021fb3c8ba8", Map.ofEntries(
			Map.entry("AA_TYPE", "0"), Map.entry("AO", "0"), Map.entry("BLOOM", "false"),
			Map.entry("CLOUD_REFLECTION", "false"), Map.entry("COLORED_SHADOW", "false"),
			Map.entry("MATERIAL_GLOSS", "false"), Map.entry("REFLECTION_SLIDER", "1"),
			Map.entry("SHADOW_CASTING", "false"), Map.entry("SHADOW_DISTANCE_SLIDER", "0"),
			Map.entry("SHADOW_QTY_SLIDER", "1"), Map.entry("VOL_LIGHT", "0"), Map.entry("V_CLOUDS", "0"))),
	HIGH("High Quality", "ComplementaryUnbound_r5.9.3.zip", "98ac741dee294d2a3c82d153349148c3bb7fb688c30eb3b49c3b9ac37e968c5a",
			Map.of("RP_MODE", "3", "LIGHTSHAFT_QUALI_DEFINE", "1")),
	OFF("Shaders Off", "", "", Map.of());

	public static final String PATRIX_FILE = "Patrix_26.3_32x_basic.zip";
	public static final String PATRIX_ID = "file/" + PATRIX_FILE;
	public static final String PATRIX_SHA = "af29eb72d0dfc0e163fae324655af6673aac17a576ebe2b94ada7fea7fdd3b38";

	public final String label, shader, sha256;
	public final Map<String, String> options;

	QualityPreset(String label, String shader, String sha256, Map<String, String> options) {
		this.label = label;
		this.shader = shader;
		this.sha256 = sha256;
		this.options = options;
	}

	/**
	 * OFF returns a copy of the list unchanged, LIGHT removes every copy of `PATRIX_ID`, and HIGH
	 * keeps exactly one at its first previous index. For example, `[vanilla, file/A, PATRIX_ID]`
	 * under HIGH reinserts at index 2.
	 */
	public List<String> packs(List<String> current) {
		ArrayList<String> result = new ArrayList<>(current);
		if (this == OFF) return result;
		int old = result.indexOf(PATRIX_ID);
		result.removeIf(PATRIX_ID::equals);
		if (this == HIGH) {
			int insert = old >= 0 ? Math.min(old, result.size()) : result.size();
			// Without a previous slot, place the pack before the first file pack
			if (old < 0) for (int i = 0; i < result.size(); i++) if (result.get(i).startsWith("file/")) { insert = i; break; }
			// With no previous slot, `[vanilla, file/A]` becomes `[vanilla, PATRIX_ID, file/A]`;
			// with no file packs at all, the id is appended.
			result.add(insert, PATRIX_ID);
		}
		return result;
	}
}
