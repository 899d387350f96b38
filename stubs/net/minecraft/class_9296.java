// Stand-in for Minecraft's ProfileComponent record (intermediary class_9296): a player-head profile.
package net.minecraft;

import com.mojang.authlib.GameProfile;

/**
 * The real ProfileComponent also holds name, id and properties.
 */
public record class_9296(GameProfile gameProfile) {
}
