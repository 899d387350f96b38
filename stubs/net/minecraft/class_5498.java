// Stand-in for Minecraft's Perspective (intermediary class_5498).
package net.minecraft;

/**
 * Only FIRST_PERSON; vanilla also has two third-person values.
 */
public enum class_5498 {
    /** FIRST_PERSON. */
    field_26664
}
