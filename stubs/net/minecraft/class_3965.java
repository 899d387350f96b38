// Stand-in for Minecraft's BlockHitResult (intermediary class_3965): only passed to UseBlockCallback, never read.
package net.minecraft;

public class class_3965 {
}
