/*
 * Holds every wardrobe and menu choice as one record value. Each with… method returns a copy that
 * differs in one component, so callers replace their value instead of changing it.
 * WardrobeModel.load checks styleId against STYLE_ORDER and reads lashes, bow, glint, blush,
 * historical and expression to decide which feature cubes show.
 */
package com.raldelor.ui;

import java.util.List;

/** The wardrobe and menu settings: one immutable value, changed through its with… copies. */
public record WardrobeSettings(String styleId, Presentation presentation, boolean highContrast, boolean reducedMotion, boolean historical,
        Expression expression, boolean lashes, boolean bow, boolean glint, boolean blush, int headScaleMilli, Animation animation) {
    /**
     * The catalogue's designs in display order. Each names textures/catalogue/<id>.png and is a cosmetic style the
     * server accepts ([a-z0-9_]{1,64}); "default" is the server's own default (CosmeticChoice.DEFAULT).
     */
    public static final List<String> STYLE_ORDER = List.of("default", "canopy", "banana", "mango", "coconut", "cocoa", "bamboo", "fern",
            "moss", "vine", "orchid", "jade", "lagoon", "river_stone", "temple_gold", "sunset", "ember", "midnight", "snow_peak", "spirit");
    /**
     * The starting value uses the "default" style, which is first in STYLE_ORDER and so passes
     * WardrobeModel.load's check. No feature flag is set, the expression is NEUTRAL and the
     * animation is idle; with historical false, cubes whose feature is "neutral" show.
     */
    public static final WardrobeSettings DEFAULT = new WardrobeSettings("default", Presentation.BOY, false, false, false, Expression.NEUTRAL,
            false, false, false, false, 1000, Animation.idle);

    public enum Presentation { BOY, GIRL }

    /**
     * A cube shows while its feature equals the selected constant's lower-case name, so SLEEPY
     * shows cubes whose feature is "sleepy", but only while historical is false.
     */
    public enum Expression { NEUTRAL, HAPPY, CHEEKY, SURPRISED, SLEEPY, GRUMPY }

    /**
     * The constants are lower case, and animations() lists them in this declared order.
     */
    public enum Animation { pose, walk, idle }

    /**
     * Returns all three animations in declaration order (pose, walk, idle), whatever this value's
     * own animation is; List.of makes the list unmodifiable.
     */
    public List<Animation> animations() { return List.of(Animation.values()); }

    /**
     * The value is stored unchecked; a style missing from STYLE_ORDER is rejected only later, when
     * WardrobeModel.load throws IllegalArgumentException.
     */
    public WardrobeSettings withStyleId(String value) { return new WardrobeSettings(value, presentation, highContrast, reducedMotion, historical, expression, lashes, bow, glint, blush, headScaleMilli, animation); }
    public WardrobeSettings withPresentation(Presentation value) { return new WardrobeSettings(styleId, value, highContrast, reducedMotion, historical, expression, lashes, bow, glint, blush, headScaleMilli, animation); }
    public WardrobeSettings withHighContrast(boolean value) { return new WardrobeSettings(styleId, presentation, value, reducedMotion, historical, expression, lashes, bow, glint, blush, headScaleMilli, animation); }
    public WardrobeSettings withReducedMotion(boolean value) { return new WardrobeSettings(styleId, presentation, highContrast, value, historical, expression, lashes, bow, glint, blush, headScaleMilli, animation); }
    public WardrobeSettings withExpression(Expression value) { return new WardrobeSettings(styleId, presentation, highContrast, reducedMotion, historical, value, lashes, bow, glint, blush, headScaleMilli, animation); }
    public WardrobeSettings withLashes(boolean value) { return new WardrobeSettings(styleId, presentation, highContrast, reducedMotion, historical, expression, value, bow, glint, blush, headScaleMilli, animation); }
    public WardrobeSettings withBow(boolean value) { return new WardrobeSettings(styleId, presentation, highContrast, reducedMotion, historical, expression, lashes, value, glint, blush, headScaleMilli, animation); }
    public WardrobeSettings withGlint(boolean value) { return new WardrobeSettings(styleId, presentation, highContrast, reducedMotion, historical, expression, lashes, bow, value, blush, headScaleMilli, animation); }
    public WardrobeSettings withBlush(boolean value) { return new WardrobeSettings(styleId, presentation, highContrast, reducedMotion, historical, expression, lashes, bow, glint, value, headScaleMilli, animation); }
    /**
     * No range check is made here; the value is stored exactly as given.
     */
    public WardrobeSettings withHeadScaleMilli(int value) { return new WardrobeSettings(styleId, presentation, highContrast, reducedMotion, historical, expression, lashes, bow, glint, blush, value, animation); }
    public WardrobeSettings withAnimation(Animation value) { return new WardrobeSettings(styleId, presentation, highContrast, reducedMotion, historical, expression, lashes, bow, glint, blush, headScaleMilli, value); }
}
