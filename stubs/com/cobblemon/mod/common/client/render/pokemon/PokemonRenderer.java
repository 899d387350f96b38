// Stand-in for Cobblemon's PokemonRenderer: scale and render, the mixin targets (standin.Loader.inject); the model is drawn as its pose only.
package com.cobblemon.mod.common.client.render.pokemon;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import standin.Loader;

public class PokemonRenderer {
    /** The stand-in model keeps its size: only the injected handlers change the pose. */
    public void scale(PokemonEntity entity, class_4587 matrices, float partialTicks) {
        if (Loader.inject(PokemonRenderer.class, "scale", "HEAD", entity, matrices, partialTicks)) return;
        Loader.inject(PokemonRenderer.class, "scale", "TAIL", entity, matrices, partialTicks);
    }

    /** Pushes the pose, scales it (scale), draws the model into the buffers, pops. */
    public void render(PokemonEntity entity, float yaw, float partialTicks, class_4587 matrices, class_4597 buffers, int light) {
        if (Loader.inject(PokemonRenderer.class, "render", "HEAD", entity, yaw, partialTicks, matrices, buffers, light)) return;
        matrices.method_22903();
        scale(entity, matrices, partialTicks);
        buffers.drawModel(entity, matrices);
        matrices.method_22909();
        Loader.inject(PokemonRenderer.class, "render", "TAIL", entity, yaw, partialTicks, matrices, buffers, light);
    }
}
