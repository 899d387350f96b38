// Stand-in for Cobblemon's PoseType: only the constants this mod uses.
package com.cobblemon.mod.common.entity;

public enum PoseType { STAND, WALK, PROFILE }
