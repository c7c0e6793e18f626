/*
 * Declares one no-argument callback, primalrealms$refreshOptionsTitle, that implementing types
 * supply.
 */
package com.raldelor.ui;

public interface OptionsTitleRefresh {
    void primalrealms$refreshOptionsTitle();
}
