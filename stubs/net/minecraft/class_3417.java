// Stand-in for Minecraft's SoundEvents (intermediary class_3417): the two vanilla sounds this mod plays.
package net.minecraft;

public final class class_3417 {
    /** ENTITY_PLAYER_LEVELUP. */
    public static final class_3414 field_14709 = class_3414.method_47908(class_2960.method_60655("minecraft", "entity.player.levelup"));
    /** ENTITY_PLAYER_ATTACK_CRIT. */
    public static final class_3414 field_15016 = class_3414.method_47908(class_2960.method_60655("minecraft", "entity.player.attack.crit"));

    private class_3417() {}
}
