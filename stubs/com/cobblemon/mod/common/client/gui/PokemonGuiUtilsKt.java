// Stand-in for Cobblemon's PokemonGuiUtilsKt: drawProfilePokemon only records what was drawn.
package com.cobblemon.mod.common.client.gui;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.entity.PoseType;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import org.joml.Quaternionf;

public final class PokemonGuiUtilsKt {
    /** One drawn model: species id, the aspects of its state and its alpha. */
    public record Drawn(class_2960 species, Set<String> aspects, float alpha) {}

    private static final List<Drawn> DRAWN = new ArrayList<>();

    private PokemonGuiUtilsKt() {
    }

    public static void drawProfilePokemon(class_2960 species, class_4587 matrixStack, Quaternionf rotation, PoseType poseType,
            PosableState state, float partialTicks, float scale, boolean applyProfileTransform, boolean applyBaseScale,
            boolean doQuirks, float r, float g, float b, float a, float headYaw, float headPitch) {
        synchronized (DRAWN) {
            DRAWN.add(new Drawn(species, Set.copyOf(state.getCurrentAspects()), a));
        }
    }

    /** Stand-in hook: the models drawn so far, in order. */
    public static List<Drawn> getDrawn() {
        synchronized (DRAWN) {
            return new ArrayList<>(DRAWN);
        }
    }

    public static void clearDrawn() {
        synchronized (DRAWN) {
            DRAWN.clear();
        }
    }
}
