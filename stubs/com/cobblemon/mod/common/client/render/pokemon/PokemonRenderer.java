// Stand-in for Cobblemon's PokemonRenderer: the two methods this mod's mixin targets; the stand-in draws nothing.
package com.cobblemon.mod.common.client.render.pokemon;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

public class PokemonRenderer {
    public void scale(PokemonEntity entity, class_4587 matrices, float partialTicks) {
    }

    public void render(PokemonEntity entity, float yaw, float partialTicks, class_4587 matrices, class_4597 buffers, int light) {
    }
}
