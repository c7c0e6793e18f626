// Stand-in for Starcatcher's client config (Starcatcher is not installed here): the minigame and tournament placement.
package com.wdiscute.starcatcher;

import java.util.function.DoubleSupplier;

public final class SCConfig {
    public static final DoubleSupplier MINIGAME_X_OFFSET = () -> 0, MINIGAME_Y_OFFSET = () -> 0, MINIGAME_RENDER_SCALE = () -> 1;
    public static final DoubleSupplier TOURNAMENT_X_OFFSET = () -> 0, TOURNAMENT_Y_OFFSET = () -> 0, TOURNAMENT_SCALE = () -> 1;
}
