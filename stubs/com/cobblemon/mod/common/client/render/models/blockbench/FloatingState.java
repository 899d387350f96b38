// Stand-in for Cobblemon's FloatingState (the posing state of a model drawn in a screen).
package com.cobblemon.mod.common.client.render.models.blockbench;

public class FloatingState extends PosableState {
}
