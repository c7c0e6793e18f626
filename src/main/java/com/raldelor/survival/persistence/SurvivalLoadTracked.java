package com.raldelor.survival.persistence;

/**
 * Mixed into every Entity: how the player's saved data was loaded.
 */
public interface SurvivalLoadTracked {
    SurvivalPlayerLoadState.Snapshot primalrealms$survivalLoadSnapshot();
}
