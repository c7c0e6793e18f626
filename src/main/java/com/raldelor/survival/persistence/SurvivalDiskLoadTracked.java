/*
 * Extends SurvivalLoadTracked with a hook taking a player data directory and UUID string, plus a
 * boolean query.
 */
package com.raldelor.survival.persistence;

import java.nio.file.Path;

public interface SurvivalDiskLoadTracked extends SurvivalLoadTracked {
    void primalrealms$observePlayerFiles(Path playerDataDirectory, String playerUuid);

    boolean primalrealms$verifiedFirstWorldJoin();
}
