// Stand-in for Cobblemon's PokemonGuiUtilsKt: only drawProfilePokemon, which draws nothing here and, like Cobblemon's model repository, throws for a species it has no model of.
package com.cobblemon.mod.common.client.gui;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.entity.PoseType;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import org.joml.Quaternionf;

public final class PokemonGuiUtilsKt {
    private PokemonGuiUtilsKt() {
    }

    public static void drawProfilePokemon(class_2960 species, class_4587 matrixStack, Quaternionf rotation, PoseType poseType,
            PosableState state, float partialTicks, float scale, boolean applyProfileTransform, boolean applyBaseScale,
            boolean doQuirks, float r, float g, float b, float a, float headYaw, float headPitch) {
        if (PokemonSpecies.INSTANCE.getByIdentifier(species) == null) throw new IllegalStateException("No model for " + species);
    }
}
