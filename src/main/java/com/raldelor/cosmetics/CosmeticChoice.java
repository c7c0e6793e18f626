package com.raldelor.cosmetics;

import java.util.Locale;
import java.util.Optional;
import java.util.regex.Pattern;

/** A player's BlockMonkey: a catalogue style and a presentation. */
public record CosmeticChoice(String style, Presentation presentation) {
    /**
     * A style names the catalogue texture and the player atlas (textures/catalogue/<style>.png,
     * player/<style>_<wire>), so it must be one plain path segment.
     */
    static final int MAX_STYLE = 64;
    private static final Pattern STYLE = Pattern.compile("[a-z0-9_]{1," + MAX_STYLE + "}");
    public static final CosmeticChoice DEFAULT = new CosmeticChoice("default", Presentation.MALE);

    public enum Presentation {
        MALE, FEMALE;

        /** The form sent over the network and stored: "male" or "female". */
        public String wire() { return name().toLowerCase(Locale.ROOT); }
    }

    /** The choice for a wire style and presentation, or empty when either is not one. */
    public static Optional<CosmeticChoice> parse(String style, String presentation) {
        if (!STYLE.matcher(style).matches()) return Optional.empty();
        for (Presentation value : Presentation.values())
            if (value.wire().equals(presentation)) return Optional.of(new CosmeticChoice(style, value));
        return Optional.empty();
    }
}
