// Stand-in for Minecraft's PlayerSkinProvider (intermediary class_1071): a texture id per skin, nothing downloaded.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

public class class_1071 {
    /** getSkinTextures: a profile with a "textures" property gets an id made from it, others the default skin. */
    public class_8685 method_52862(GameProfile profile) {
        for (Property p : profile.getProperties().get("textures")) {
            return new class_8685(class_2960.method_60655("minecraft", "skins/" + Integer.toHexString(p.value().hashCode())));
        }
        return new class_8685(class_1068.method_4649());
    }
}
