/*
 * Holds the waterfall site record type, with lip, mid and receiving coordinates, and an immutable
 * site list that has no entries.
 */
package com.raldelor.hubvisuals.client;

import java.util.List;

public final class HubWaterfallSites {
	public record Site(String id,
			double lipX, double lipY, double lipZ,
			double midX, double midY, double midZ,
			double receivingX, double receivingY, double receivingZ) {
	}

	public static final List<Site> SITES = List.of();

	private HubWaterfallSites() {
	}
}
