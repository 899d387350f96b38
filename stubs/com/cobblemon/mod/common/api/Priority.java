// Stand-in for Cobblemon's Priority (event subscription order): only the members this mod calls.
package com.cobblemon.mod.common.api;

public enum Priority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
