package com.raldelor.ui;

/**
 * How a player's monkey is drawn, as the game draws living entities: an invisible player is see-through to players
 * who may see it and otherwise not drawn, unless it glows, when only its outline is.
 */
record MonkeyVisibility(boolean hidden, boolean translucent, boolean renderBase, boolean renderOutline) {
    /** outlineColor 0 means no glowing outline. */
    static MonkeyVisibility resolve(boolean invisible, boolean invisibleToPlayer, int outlineColor) {
        boolean base = !invisible || !invisibleToPlayer, outline = outlineColor != 0;
        return new MonkeyVisibility(!base && !outline, invisible && !invisibleToPlayer, base, outline);
    }
}
