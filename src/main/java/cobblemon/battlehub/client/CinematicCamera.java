/*
 * Drives a scripted battle camera once per client tick while cinematic mode is on and an arena
 * battle, or a battle with the wild-camera flag set, is running. Each tick finds the world's
 * Pokémon entities whose battle id matches the current battle and splits them by the first two
 * battle sides. It then turns each one toward the other team and picks a target camera point for
 * the chosen style. The camera point and look target are eased toward that target, and a
 * client-side marker entity is placed there as the view. Static fields carry this state between
 * ticks: triggerActionCam starts an action shot that tick plays out, and stopCinematicCamera
 * clears it all.
 */
package cobblemon.battlehub.client;

import cobblemon.battlehub.integration.BattleExtrasIntegration;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_2183;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_5498;
import net.minecraft.class_638;

public final class CinematicCamera {
    /**
     * Marker entity the view is attached to. It is kept across ticks, rebuilt by
     * ensureCameraMarkerCreated when stale, and removed and nulled by stopCinematicCamera.
     */
    private static class_1531 clientCameraMarker = null;
    /**
     * Orbit angle in radians, advanced only by camera style 0. It is never reset on stop, so a new
     * orbit resumes where the last one left off.
     */
    private static double currentAngle = 0.0D;

    // Abilita la cam cinematica anche fuori dall'arena
    public static boolean wildBattleCameraEnabled = false;

    public static float buttonScale = 1.0f;
    public static int buttonOffsetX = 9999;
    public static int buttonOffsetY = 10;

    private static final double BASE_RADIUS = 9.0D;
    private static final double BASE_HEIGHT = 3.5D;
    /**
     * Radians added per tick, so one full lap takes 2π / 0.003 ≈ 2094 ticks.
     */
    private static final double ORBIT_SPEED = 0.003D;

    /**
     * Eased camera point and look target. Null means the next tick snaps straight to the desired
     * values instead of easing.
     */
    private static class_243 smoothedCameraPos = null;
    private static class_243 smoothedLookTarget = null;

    /**
     * Ticks left in the current action shot. It is set to 55 and counted down in tick, and the
     * shot runs while it is above zero.
     */
    private static int actionTimer = 0;
    private static int actionCooldown = 0;
    private static class_1309 currentAttacker = null;
    private static double actionAngleOffset = 0.0D;

    /**
     * Set when a shot starts so the next tick jumps to the new framing instead of gliding from the
     * old one.
     */
    private static boolean cutNextFrame = false;

    private CinematicCamera() {}

    /**
     * Starts a new shot only if none is running or if the attacker has a different method_5667 id
     * from the current one. A repeat trigger from the same attacker mid-shot is ignored and does
     * not extend the timer. The random sign places the camera 45° to one side or the other of the
     * attacker's facing.
     */
    public static void triggerActionCam(class_1309 attacker) {
        if (actionTimer <= 0 || (currentAttacker != null && !currentAttacker.method_5667().equals(attacker.method_5667()))) {
            actionTimer = 55;
            actionCooldown = 15;
            currentAttacker = attacker;
            actionAngleOffset = (Math.random() > 0.5D ? 1 : -1) * (Math.PI / 4.0D);
            cutNextFrame = true;
        }
    }

    public static void tick(class_310 mc) {
        // Runs every tick while inactive, so stopCinematicCamera must be cheap and repeatable.
        if (!ClientState.cinematicEnabled || ClientState.isSpectating()) {
            stopCinematicCamera(mc);
            return;
        }

        ClientBattle currentBattle = CobblemonClient.INSTANCE.getBattle();

        if (currentBattle == null || mc.field_1687 == null || mc.field_1724 == null) {
            // Il flag viene resettato al termine della battaglia
            wildBattleCameraEnabled = false;
            stopCinematicCamera(mc);
            return;
        }

        // CONTROLLO ARENA: fuori dall'arena la cam resta attiva solo se wildBattleCameraEnabled è attivo
        // Outside an arena the camera runs only while the wild-battle flag is set.
        if (!BattleClientState.isArenaBattleActive() && !wildBattleCameraEnabled) {
            stopCinematicCamera(mc);
            return;
        }

        UUID myBattleId = currentBattle.getBattleId();
        List<class_1297> activePokemons = new ArrayList<>();

        List<class_1297> team1 = new ArrayList<>();
        List<class_1297> team2 = new ArrayList<>();
        boolean isAnyDynamaxed = false;

        if (actionCooldown > 0) actionCooldown--;

        // Any exception is printed and the tick carries on with whatever entities were collected
        // before the failure.
        try {
            List<ClientBattleSide> sideList = new ArrayList<>();
            for (ClientBattleSide s : currentBattle.getSides()) sideList.add(s);

            // Only the first two sides count. Pokémon on any further side still go into
            // activePokemons and the arena centre, but they join neither team.
            ClientBattleSide s1 = sideList.size() > 0 ? sideList.get(0) : null;
            ClientBattleSide s2 = sideList.size() > 1 ? sideList.get(1) : null;

            // Raccoglie i Pokémon della battaglia presenti nel mondo e li divide tra i primi due lati
            for (class_1297 entity : mc.field_1687.method_18112()) {
                if (entity instanceof com.cobblemon.mod.common.entity.pokemon.PokemonEntity pkmn) {
                    UUID pkmnBattleId = pkmn.getBattleId();
                    if (pkmnBattleId != null && pkmnBattleId.equals(myBattleId)) {
                        activePokemons.add(entity);

                        // Rilevamento Dinamax per pilotare la Cam
                        for (String tag : pkmn.getPokemon().getAspects()) {
                            // Plain substring matching, so any aspect that merely contains one of
                            // these words marks the battle as dynamaxed. That flag widens every
                            // camera style.
                            if (tag.contains("dynamax") || tag.contains("gigantamax") || tag.contains("gmax") || tag.contains("dmax")) {
                                isAnyDynamaxed = true;
                                break;
                            }
                        }

                        // Se abbiamo la clientBattle gestiamo fazioni per la cam action dinamica
                        boolean addedToTeam1 = false;
                        // An entity is matched to a side by comparing the battle Pokémon's uuid
                        // with the entity's method_5667 id. Side two is searched only when side
                        // one gave no match.
                        if (s1 != null) {
                            for (ClientBattleActor actor : s1.getActors()) {
                                for (ActiveClientBattlePokemon active : actor.getActivePokemon()) {
                                    if (active.getBattlePokemon() != null && active.getBattlePokemon().getUuid().equals(pkmn.method_5667())) {
                                        team1.add(entity);
                                        addedToTeam1 = true;
                                    }
                                }
                            }
                        }
                        if (!addedToTeam1 && s2 != null) {
                            for (ClientBattleActor actor : s2.getActors()) {
                                for (ActiveClientBattlePokemon active : actor.getActivePokemon()) {
                                    if (active.getBattlePokemon() != null && active.getBattlePokemon().getUuid().equals(pkmn.method_5667())) {
                                        team2.add(entity);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        BattleExtrasIntegration.processActionCamera(activePokemons, currentBattle);

        // The shot ends early once method_5805 returns false for the attacker. When no shot is
        // running, the attacker is cleared every tick.
        if (actionTimer > 0) {
            actionTimer--;
            if (currentAttacker != null && !currentAttacker.method_5805()) {
                actionTimer = 0;
                currentAttacker = null;
            }
        } else {
            currentAttacker = null;
        }

        class_243 arenaCenter;
        // The arena centre is the mean position of the battle entities, raised one block; for
        // example, entities at x=0 and x=10 give x=5. With no entities it falls back to the player
        // position plus one block.
        if (activePokemons.isEmpty()) {
            arenaCenter = mc.field_1724.method_19538().method_1031(0.0D, 1.0D, 0.0D);
        } else {
            class_243 sumPos = class_243.field_1353;
            for (class_1297 pkmn : activePokemons) {
                sumPos = sumPos.method_1019(pkmn.method_19538());
            }
            arenaCenter = sumPos.method_1021(1.0D / activePokemons.size()).method_1031(0.0D, 1.0D, 0.0D);
        }

        // A team centre falls back to the arena centre when that team has no matched entities.
        class_243 team1Center = arenaCenter;
        if (!team1.isEmpty()) {
            class_243 sum = class_243.field_1353;
            for (class_1297 e : team1) sum = sum.method_1019(e.method_19538());
            team1Center = sum.method_1021(1.0D / team1.size()).method_1031(0.0D, 1.0D, 0.0D);
        }

        class_243 team2Center = arenaCenter;
        if (!team2.isEmpty()) {
            class_243 sum = class_243.field_1353;
            for (class_1297 e : team2) sum = sum.method_1019(e.method_19538());
            team2Center = sum.method_1021(1.0D / team2.size()).method_1031(0.0D, 1.0D, 0.0D);
        }

        for (class_1297 pkmn : activePokemons) {
            if (pkmn instanceof net.minecraft.class_1309 livingPkmn) {
                boolean isTeam1 = team1.contains(pkmn);
                boolean isTeam2 = team2.contains(pkmn);
                class_243 targetEyePos = null;

                // During a shot, each entity on the opposing team faces the attacker's mid-height.
                // The attacker's own teammates fall through to facing the other team's centre.
                if (actionTimer > 0 && currentAttacker != null) {
                    boolean attackerIsTeam1 = team1.contains(currentAttacker);
                    boolean attackerIsTeam2 = team2.contains(currentAttacker);
                    if (isTeam1 && attackerIsTeam2) {
                        targetEyePos = currentAttacker.method_19538().method_1031(0.0D, currentAttacker.method_17682() * 0.5D, 0.0D);
                    } else if (isTeam2 && attackerIsTeam1) {
                        targetEyePos = currentAttacker.method_19538().method_1031(0.0D, currentAttacker.method_17682() * 0.5D, 0.0D);
                    }
                }

                if (targetEyePos == null) {
                    if (isTeam1 && !team2.isEmpty()) {
                        targetEyePos = team2Center;
                    } else if (isTeam2 && !team1.isEmpty()) {
                        targetEyePos = team1Center;
                    }
                }

                if (targetEyePos != null) {
                    double dX = targetEyePos.field_1352 - pkmn.method_23317();
                    double dZ = targetEyePos.field_1350 - pkmn.method_23321();
                    // atan2 gives a math angle from +X, and subtracting 90° turns it into a yaw.
                    // For example, a target straight along +Z (dX=0, dZ=1) gives 90 − 90 = 0.
                    float targetYaw = (float)(Math.atan2(dZ, dX) * (180D / Math.PI)) - 90.0F;
                    livingPkmn.method_5847(targetYaw);
                    livingPkmn.field_6241 = targetYaw;
                    livingPkmn.field_6259 = targetYaw;
                    livingPkmn.method_5636(targetYaw);
                    livingPkmn.field_6283 = targetYaw;
                    livingPkmn.field_6220 = targetYaw;
                }
            }
        }

        double targetRadius;
        double targetHeight;
        double camX;
        double camZ;
        double camY;
        class_243 lookTarget;

        // Action shots are framed only in camera style 1. In other styles the timer still runs,
        // but the camera keeps its normal motion.
        if (ClientState.cameraStyle == 1 && actionTimer > 0 && currentAttacker != null) {
            class_243 attackerEyePos = currentAttacker.method_19538().method_1031(0.0D, currentAttacker.method_17682() * 0.5D, 0.0D);

            class_243 enemyTargetPos = arenaCenter;
            if (team1.contains(currentAttacker) && !team2.isEmpty()) {
                enemyTargetPos = team2Center;
            } else if (team2.contains(currentAttacker) && !team1.isEmpty()) {
                enemyTargetPos = team1Center;
            }

            // Because the timer is decremented before this line, progress starts at 1/55 and stays
            // below 1. The look target slides from the attacker toward the enemy centre and
            // reaches it at progress 2/3, since the lerp factor is progress × 1.5 capped at 1.
            double progress = 1.0D - (actionTimer / 55.0D);
            lookTarget = attackerEyePos.method_35590(enemyTargetPos, Math.min(1.0D, progress * 1.5D));

            // Converts the attacker's body yaw back into a math angle (yaw + 90, the inverse of the
            // conversion above) so the camera can orbit relative to where it faces. The angle
            // sweeps an extra 0.5 rad and the camera rises 1.5 blocks over the shot.
            double attackerYaw = Math.toRadians(currentAttacker.method_43078() + 90.0F);
            double currentActionAngle = attackerYaw + actionAngleOffset + (progress * 0.5D);

            // The camera sits 3.5 blocks from the attacker and 1.5 up, or 8 blocks and 5 up when
            // anything is dynamaxed.
            double actRadius = isAnyDynamaxed ? 8.0D : 3.5D;
            double actHeight = isAnyDynamaxed ? 5.0D : 1.5D;

            camX = currentAttacker.method_23317() + actRadius * Math.cos(currentActionAngle);
            camZ = currentAttacker.method_23321() + actRadius * Math.sin(currentActionAngle);
            camY = currentAttacker.method_23318() + actHeight + (progress * 1.5D);

        } else {
            // Style 0 orbits the arena centre at radius 9, or 16 when dynamaxed. Height bobs ±0.5
            // twice per lap because of the sin(2·angle) term.
            if (ClientState.cameraStyle == 0) {
                targetRadius = isAnyDynamaxed ? 16.0D : BASE_RADIUS;
                targetHeight = isAnyDynamaxed ? 6.0D : 0.0D;
                currentAngle += ORBIT_SPEED;
                if (currentAngle > Math.PI * 2) currentAngle -= Math.PI * 2;

                camX = arenaCenter.field_1352 + targetRadius * Math.cos(currentAngle);
                camZ = arenaCenter.field_1350 + targetRadius * Math.sin(currentAngle);
                camY = arenaCenter.field_1351 + BASE_HEIGHT + Math.sin(currentAngle * 2) * 0.5D + targetHeight;
                lookTarget = arenaCenter;
            } else {
                targetRadius = isAnyDynamaxed ? 13.0D : 7.0D;
                targetHeight = isAnyDynamaxed ? 3.0D : 0.0D;
                // Uses wall-clock milliseconds, not ticks. The pan swings ±0.6 rad (about 34°)
                // with a period of 2π·4 s ≈ 25 s. The height wobble is ±0.3 with a period of about
                // 12.6 s.
                double slowPanAngle = Math.sin(System.currentTimeMillis() / 4000.0D) * 0.6D;

                camX = arenaCenter.field_1352 + targetRadius * Math.cos(slowPanAngle);
                camZ = arenaCenter.field_1350 + targetRadius * Math.sin(slowPanAngle);
                camY = arenaCenter.field_1351 + 1.2D + Math.cos(System.currentTimeMillis() / 2000.0D) * 0.3D + targetHeight;
                lookTarget = arenaCenter;
            }
        }

        class_243 desiredCameraPos = new class_243(camX, camY, camZ);

        // After a stop, both eased values are null, so the first active tick starts exactly on
        // target.
        if (smoothedCameraPos == null) smoothedCameraPos = desiredCameraPos;
        if (smoothedLookTarget == null) smoothedLookTarget = lookTarget;

        if (cutNextFrame) {
            smoothedCameraPos = desiredCameraPos;
            smoothedLookTarget = lookTarget;
            cutNextFrame = false;
        } else {
            // Each tick closes a fixed share of the remaining gap: 8% for position and 15% for the
            // look target. For example, a camera 10 blocks off target is 9.2 blocks off after one
            // tick.
            smoothedCameraPos = smoothedCameraPos.method_35590(desiredCameraPos, 0.08D);
            smoothedLookTarget = smoothedLookTarget.method_35590(lookTarget, 0.15D);
        }

        ensureCameraMarkerCreated(mc.field_1687, smoothedCameraPos);

        if (clientCameraMarker != null) {
            clientCameraMarker.method_5814(smoothedCameraPos.field_1352, smoothedCameraPos.field_1351, smoothedCameraPos.field_1350);
            clientCameraMarker.method_5702(class_2183.class_2184.field_9851, smoothedLookTarget);

            // The marker is handed to method_1504 only when method_1560 does not already return
            // it. This avoids re-assigning it and re-setting the option on every tick.
            if (mc.method_1560() != clientCameraMarker) {
                mc.method_1504(clientCameraMarker);
                mc.field_1690.method_31043(class_5498.field_26664);
            }
        }
    }

    private static void ensureCameraMarkerCreated(class_638 world, class_243 pos) {
        // Rebuilt when there is none, when method_31481 reports it, or when it belongs to a world
        // other than the one passed in.
        if (clientCameraMarker == null || clientCameraMarker.method_31481() || clientCameraMarker.method_37908() != world) {
            clientCameraMarker = new class_1531(world, pos.field_1352, pos.field_1351, pos.field_1350);
            clientCameraMarker.method_5648(true);
            clientCameraMarker.method_5875(true);
            clientCameraMarker.field_5960 = true;
            world.method_53875(clientCameraMarker);
        }
    }

    /**
     * Removes the marker and clears the eased values and shot state, so the next activation snaps
     * to its first framing. The view goes back to the player only if it is not already there.
     * wildBattleCameraEnabled and currentAngle are left untouched here.
     */
    public static void stopCinematicCamera(class_310 mc) {
        if (clientCameraMarker != null) {
            clientCameraMarker.method_31472();
            clientCameraMarker = null;
        }
        smoothedCameraPos = null;
        smoothedLookTarget = null;
        actionTimer = 0;
        actionCooldown = 0;
        cutNextFrame = false;
        currentAttacker = null;

        if (mc.field_1724 != null && mc.method_1560() != mc.field_1724) {
            mc.method_1504(mc.field_1724);
            mc.field_1690.method_31043(class_5498.field_26664);
        }
    }
}
