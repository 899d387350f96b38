/*
 * Shrinks and repositions Pokémon whose aspects mark them as Dynamax or Gigantamax, but only while
 * an arena battle is active on the client. The scale hook halves the model after the renderer's
 * own scaling. The render hook shifts the model by a local offset: 4 blocks forward, and sideways
 * depending on which active slot of its actor it fills. It then turns that offset by the entity's
 * yaw and translates the pose stack.
 */
package cobblemon.battlehub.mixin.client;

import cobblemon.battlehub.client.BattleClientState;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.client.render.pokemon.PokemonRenderer;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.List;
import java.util.Set;

import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PokemonRenderer.class)
public class PokemonRendererMixin {

    // Reduz Pokémon Dynamax/Gigantamax durante batalhas na arena
    @Inject(method = "scale", at = @At("TAIL"), remap = false)
    private void arena_shrinkDynamax(PokemonEntity pEntity, class_4587 pPoseStack, float pPartialTickTime, CallbackInfo ci) {
        // Outside an arena battle the renderer's scale is left untouched.
        if (!BattleClientState.isArenaBattleActive()) return;

        Set<String> aspects = pEntity.getPokemon().getAspects();
        boolean isGiant = false;
        for (String tag : aspects) {
            // Substring tests, so any aspect that merely contains one of these fragments, such as
            // one ending in "gmax", counts as giant; case is not folded.
            if (tag.contains("dynamax") || tag.contains("gigantamax") || tag.contains("gmax") || tag.contains("dmax")) {
                isGiant = true;
                break;
            }
        }
        // Runs at TAIL, so the 0.5 multiplies whatever scale the renderer already applied.
        if (isGiant) {
            // Reduz o tamanho do Pokémon gigante para 50%.
            pPoseStack.method_22905(0.5f, 0.5f, 0.5f);
        }
    }

    // Desloca o Pokémon gigante conforme sua posição no lado da batalha.
    @Inject(method = "render", at = @At("HEAD"), remap = false)
    private void arena_moveDynamaxFull(PokemonEntity pEntity, float yaw, float partialTicks, class_4587 pPoseStack, class_4597 vertexConsumerProvider, int light, CallbackInfo ci) {
        if (!BattleClientState.isArenaBattleActive()) return;

        // Pega os aspectos do Pokémon
        Set<String> aspects = pEntity.getPokemon().getAspects();

        boolean isGiant = false;
        for (String tag : aspects) {
            if (tag.contains("dynamax") || tag.contains("gigantamax") || tag.contains("gmax") || tag.contains("dmax")) {
                isGiant = true;
                break;
            }
        }

        if (isGiant) {
            // Deslocamento padrão: 4 blocos no eixo Z, centralizado em X
            float offsetX = 0.0f;
            // These defaults are kept when there is no battle, no matching slot, or an actor whose
            // slot count is neither 2 nor 3.
            float offsetZ = 4.0f;

            // Faz a leitura do índice para não amontoá-los quando tiver 2 ou 3 Gigantamax.
            try {
                // Any exception while reading the battle is swallowed, leaving the default offset
                // in place.
                ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
                if (battle != null) {
                    for (ClientBattleSide side : battle.getSides()) {
                        for (ClientBattleActor actor : side.getActors()) {

                            // Pokémons ativos deste ator
                            List<ActiveClientBattlePokemon> actives = actor.getActivePokemon();
                            int total = actives.size();

                            // Obter a contagem de Pokémons vivos na Arena
                            int vivos = 0;
                            for (ActiveClientBattlePokemon entry : actives) {
                                // Slots with no battle Pokémon count as empty; with two slots and
                                // one empty, vivos is 1 and the giant is centered.
                                if (entry.getBattlePokemon() != null) vivos++;
                            }

                            for (int idx = 0; idx < total; idx++) {
                                ActiveClientBattlePokemon active = actives.get(idx);

                                // The entity is tied to its slot by matching UUIDs.
                                if (active.getBattlePokemon() != null && active.getBattlePokemon().getUuid().equals(pEntity.method_5667())) {

                                    if (vivos <= 1) {
                                        // Gigantamax é o ÚNICO pokémon vivo no slot!
                                        // Passa para o centro!
                                        offsetX = 0.0f;
                                    } else {
                                        // Tem aliados no campo, então abrimos espaço lateral (X = -4.0 e 4.0)
                                        if (total == 2) {
                                            // With two slots, index 0 goes to X = -4 and index 1
                                            // to X = 4; with three slots, the middle one stays at
                                            // 0.
                                            if (idx == 0) offsetX = -4.0f;
                                            else if (idx == 1) offsetX = 4.0f;
                                        } else if (total == 3) {
                                            if (idx == 0) offsetX = -4.0f;
                                            else if (idx == 1) offsetX = 0.0f;
                                            else if (idx == 2) offsetX = 4.0f;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {}

            // Gira o deslocamento de acordo com a rotação do corpo
            float rad = (180.0f - pEntity.method_43078()) * 0.017453292f;
            // The 0.017453292 factor converts degrees to radians; a yaw of 180 gives rad 0, so the
            // offset is applied unrotated.
            float cos = (float) Math.cos(rad);
            float sin = (float) Math.sin(rad);

            float worldX = offsetX * cos + offsetZ * sin;
            // This is a 2D rotation of (offsetX, offsetZ); at yaw 90, cos is 0 and sin is 1, so
            // (-4, 4) becomes worldX 4, worldZ 4.
            float worldZ = offsetZ * cos - offsetX * sin;

            // The translation is applied at the head of render, so the whole model draw is
            // shifted.
            pPoseStack.method_46416(worldX, 0.0f, worldZ);
        }
    }
}
