/*
 * Connects the mod to the Fabric server through one static init() call that registers a payload
 * type, commands and event handlers; those callbacks then do the work. On server start, storage,
 * configs and managers load in a fixed order, and each server tick advances seven managers and, at
 * intervals, pushes status packets. A disconnect records a loss for the leaving player in an
 * active queue match, then closes its battle, arena and queue entry. A join resends UI, language,
 * shop and tournament data and rescues players left in an arena dimension, while allowCommand
 * limits commands for players who are battling or spectating.
 */
package cobblemon.battlehub;

import cobblemon.battlehub.arena.ArenaManager;
import cobblemon.battlehub.arena.SpawnPreventionHandler;
import cobblemon.battlehub.battle.BattleManager;
import cobblemon.battlehub.battle.CobblemonBattleHandler;
import cobblemon.battlehub.battle.MovementLockHandler;
import cobblemon.battlehub.battle.SpectatorManager;
import cobblemon.battlehub.command.Commands;
import cobblemon.battlehub.config.ActivationManager;
import cobblemon.battlehub.config.BanPresetManager;
import cobblemon.battlehub.config.DisconnectManager;
import cobblemon.battlehub.config.RankedConfigSync;
import cobblemon.battlehub.integration.CarbonIntegration;
import cobblemon.battlehub.network.ArenaRankedSyncPacket;
import cobblemon.battlehub.network.ArenaServerStatusPacket;
import cobblemon.battlehub.network.QueueErrorPacket;
import cobblemon.battlehub.network.SyncBattleTimerPacket;
import cobblemon.battlehub.network.SyncChatConfigPayload;
import cobblemon.battlehub.network.SyncLangPayload;
import cobblemon.battlehub.network.SyncShopProductsPacket;
import cobblemon.battlehub.queue.MatchmakingQueue;
import cobblemon.battlehub.tournament.TournamentCommand;
import cobblemon.battlehub.tournament.WebhookConfig;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static members, and the private constructor keeps it from being instantiated; no
 * handler exists until init() has run.
 */
public final class CobblemonBattleHUB {

    /**
     * Also used as the logger name, so every LOGGER line below is tagged with the mod id.
     */
    public static final String MOD_ID = "cobblemon_battlehub";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private CobblemonBattleHUB() {}

    /**
     * Only registers callbacks and handlers here. Loading of the database, configs and managers
     * waits for SERVER_STARTED, so it happens only once a started server instance exists to pass
     * to them.
     */
    public static void init() {
        // Register S2C queue error packet
        PayloadTypeRegistry.playS2C().register(QueueErrorPacket.TYPE, QueueErrorPacket.CODEC);
        RankedConfigSync.init();
        TournamentCommand.register();

        // Conditional Carbon Chat compatibility
        if (net.fabricmc.loader.api.FabricLoader.getInstance().isModLoaded("carbonchat")) {
            CarbonIntegration.register();
        } else {
            LOGGER.info("Carbon Chat not found. Ignoring chat bridge.");
        }

        // Register commands
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            Commands.register(dispatcher);
        });

        // The in-match command allow-list, allowCommand below, runs for every command through
        // mixin.CommandManagerMixin.

        // Load configuration and managers once the server has started
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents.SERVER_STARTED.register((server) -> {
            // Initialize database
            cobblemon.battlehub.database.DatabaseManager.initialize();

            cobblemon.battlehub.config.DisconnectManager.load();

            // Load language
            cobblemon.battlehub.config.LangConfig.load();
            cobblemon.battlehub.config.BattleLangConfig.load();
            cobblemon.battlehub.config.GuiLangConfig.load();
            cobblemon.battlehub.config.TournamentsLangConfig.load();
            cobblemon.battlehub.config.ChatConfig.load();

            cobblemon.battlehub.queue.MatchmakingQueue.getInstance().checkLoadConfig();
            BanPresetManager.load();
            
            cobblemon.battlehub.ladder.LadderLoader.loadAll();

            cobblemon.battlehub.shop.ShopManager.loadShop();
            cobblemon.battlehub.config.ServerConfig.getInstance().initialize(server);
            
            // Verify license on startup
            cobblemon.battlehub.config.ActivationManager.checkLicenseOnStartup(server);
            
            cobblemon.battlehub.client.managers.AnnouncementsManager.load();
            cobblemon.battlehub.tournament.TournamentManager.getInstance().initialize(server);
            WebhookConfig.load();
            
            // The arena dimension comes from ArenasConfig: its dimension string becomes dimId and
            // then arenaDimKey, which is passed only to ArenaManager.initialize, after the stats
            // and quest managers have been initialized.
            cobblemon.battlehub.config.ArenasConfig arenasCfg = cobblemon.battlehub.config.ArenasConfig.loadOrCreate();
            net.minecraft.class_2960 dimId = net.minecraft.class_2960.method_60654(arenasCfg.getDimension());
            net.minecraft.class_5321<net.minecraft.class_1937> arenaDimKey = net.minecraft.class_5321.method_29179(net.minecraft.class_7924.field_41223, dimId);
            cobblemon.battlehub.stats.StatsManager.getInstance().initialize(server);
            cobblemon.battlehub.quest.QuestManager.getInstance().initialize(server);
            cobblemon.battlehub.arena.ArenaManager.getInstance().initialize(arenaDimKey, server);
            cobblemon.battlehub.arena.OfflineRestoreManager.getInstance().initialize(server);
            LOGGER.info("Cobblemon BattleHUB initialized.");
        });

        // Server tick: battles, spectators, queue, tournaments, disconnects, activation checks; status broadcast every 60 ticks
        ServerTickEvents.END_SERVER_TICK.register((server) -> {
            // All seven managers tick on every call in this fixed order, with BattleManager first
            // and then SpectatorManager and MatchmakingQueue, independent of the modulo check
            // below.
            BattleManager.getInstance().tick(server);
            SpectatorManager.getInstance().tick(server);
            MatchmakingQueue.getInstance().tick(server);
            cobblemon.battlehub.tournament.TournamentManager.getInstance().tick(server);
            cobblemon.battlehub.shop.ShopManager.tick(server);
            DisconnectManager.tick(server);
            ActivationManager.tickPeriodicCheck(server);
            // Both broadcasts run together, and only when method_3780() returns a multiple of 60:
            // a value of 120 passes and 121 does not.
            if (server.method_3780() % 60 == 0) {
                broadcastLiveStatus(server);
                cobblemon.battlehub.tournament.TournamentManager.getInstance().broadcastState(server);
            }
        });

        // Register disconnect listener (defection automatic handling + stats loss)
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            net.minecraft.class_3222 player = handler.method_32311();
            // A null player ends the handler before any cleanup, including queue removal.
            if (player == null) return;
            
            // Clean up spectator session if disconnecting while spectating
            SpectatorManager.getInstance().handleDisconnect(player);

            // Unload quest state from memory
            cobblemon.battlehub.quest.QuestManager.getInstance().unloadPlayer(player.method_5667());
            
            // Auto-defection penalty loss record
            cobblemon.battlehub.battle.Session disconnectSession = cobblemon.battlehub.battle.BattleManager.getInstance().getSession(player);
            // A loss is recorded only when all four checks pass: a session exists, is active, came
            // from the queue and has a battle id. Any other session skips straight to the battle
            // cleanup below.
            if (disconnectSession != null && disconnectSession.isActive() && disconnectSession.isQueueMatch() && disconnectSession.getBattleId() != null) {
                net.minecraft.class_3222 opponent = disconnectSession.getOpponent(player);
                try {
                    // With no opponent, winnerSnap becomes an empty list, but both branches below
                    // then skip recording, so it is never used in that case.
                    java.util.List<cobblemon.battlehub.battle.Session.TeamPokemonSnapshot> winnerSnap = opponent != null ? disconnectSession.getTeamSnapshot(opponent) : java.util.List.of();
                    java.util.List<cobblemon.battlehub.battle.Session.TeamPokemonSnapshot> loserSnap = disconnectSession.getTeamSnapshot(player);
                    
                    // Ranked matches pass the ladder object, while quick matches pass only a
                    // format id taken from the ladder's battle type, or "default" when the session
                    // has no ladder. In both calls the opponent is the winner and the leaving
                    // player the loser.
                    if (disconnectSession.isRankedMatch()) {
                        if (opponent != null) {
                            cobblemon.battlehub.stats.StatsManager.getInstance().recordRankedMatch(opponent, player, disconnectSession.getLadder(), winnerSnap, loserSnap);
                        }
                    } else {
                        if (opponent != null) {
                            String formatId = disconnectSession.getLadder() != null ? disconnectSession.getLadder().getBattleTypeId() : "default";
                            cobblemon.battlehub.stats.StatsManager.getInstance().recordQuickMatch(formatId, opponent, player, winnerSnap, loserSnap);
                        }
                    }
                } catch (Exception e) {
                    // A failure while recording is logged with the player's name and does not stop
                    // the battle, arena and queue cleanup that follows.
                    LOGGER.error("Failed to record disconnect loss for {}", player.method_5477().getString(), e);
                }
            }
            
            // Close the session's Cobblemon battle if it is still running
            if (disconnectSession != null && disconnectSession.getBattleId() != null) {
                try {
                    com.cobblemon.mod.common.api.battles.model.PokemonBattle battle =
                        com.cobblemon.mod.common.battles.BattleRegistry.getBattle(disconnectSession.getBattleId());
                    if (battle != null && !battle.getEnded()) {
                        com.cobblemon.mod.common.battles.BattleRegistry.closeBattle(battle);
                    }
                } catch (Exception ignored) {}
            }

            // Runs for every non-null disconnecting player, whether or not a session was found
            // above.
            cobblemon.battlehub.battle.BattleManager.getInstance().endArenaForPlayer(player);
            
            // Remove from queue on disconnect
            MatchmakingQueueBridge.leaveQueueIfPresent(player);
        });

        // Sync client state on join
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            net.minecraft.class_3222 joined = handler.method_32311();
            if (joined == null) return;

            try {
                // Sent at once, outside the deferred block below, with the values 0 and -1. A send
                // failure is ignored so the rest of the join handling still runs.
                ServerPlayNetworking.send(joined, new SyncBattleTimerPacket(0, -1));
            } catch (Exception ignored) {
            }
            
            // Deferred to the server thread: reset battle UI, sync configs and handle arena rescue
            server.execute(() -> {
                // stopbattle is only issued for players without a BattleHUB session. It runs
                // through the server's own command source, with the joining player's name as its
                // argument.
                if (cobblemon.battlehub.battle.BattleManager.getInstance().getSession(joined) == null) {
                    try {
                        // Force clean up Cobblemon battle UI states
                        server.method_3734().method_44252(server.method_3739(), "stopbattle " + joined.method_5477().getString());
                    } catch (Exception ignored) {}
                }

                // Sync language, chat, shop and announcement data
                {
                    String guiJson = cobblemon.battlehub.config.GuiLangConfig.getAsJson();
                    String tournamentJson = cobblemon.battlehub.config.TournamentsLangConfig.getAsJson();
                    String mainLangJson = cobblemon.battlehub.config.LangConfig.getAsJson();
                    String battleLangJson = cobblemon.battlehub.config.BattleLangConfig.getAsJson();
                    ServerPlayNetworking.send(joined, new SyncLangPayload(guiJson, tournamentJson, mainLangJson, battleLangJson, cobblemon.battlehub.config.ServerConfig.getInstance().getGuiTheme()));

                    // ChatConfig and the shop are loaded again on every join, so the payloads sent
                    // here carry what load() and loadShop() produce at that moment rather than
                    // only the state from server start.
                    cobblemon.battlehub.config.ChatConfig.load();
                    ServerPlayNetworking.send(joined, new SyncChatConfigPayload(cobblemon.battlehub.config.ChatConfig.getAsJson()));

                    cobblemon.battlehub.shop.ShopManager.loadShop();
                    cobblemon.battlehub.shop.ShopManager.syncShopForPlayer(joined);
                    // products is serialized with a new Gson instance and sent as its own packet,
                    // apart from whatever syncShopForPlayer sends.
                    String shopJson = new com.google.gson.Gson().toJson(cobblemon.battlehub.shop.ShopManager.products);
                    ServerPlayNetworking.send(joined, new SyncShopProductsPacket(shopJson));

                    ServerPlayNetworking.send(joined, new cobblemon.battlehub.network.AnnouncementsPayload(
                        cobblemon.battlehub.client.managers.AnnouncementsManager.getVersion(),
                        cobblemon.battlehub.client.managers.AnnouncementsManager.getRawJson()
                    ));

                    cobblemon.battlehub.tournament.TournamentManager.getInstance().broadcastState(server);

                    String dimName = joined.method_37908().method_27983().method_29177().toString();
                    // Arena detection is a substring test on the dimension id: "multiworld:void"
                    // or any id containing "arena" matches, so "example:arena_1" counts while
                    // "minecraft:overworld" does not. The dimension configured in ArenasConfig is
                    // not consulted here.
                    boolean isArenaDimension = dimName.contains("multiworld:void") || dimName.contains("arena");
                    
                    // A player in such a dimension who is not in an arena is rescued. Everyone
                    // else, including players still in an arena, has their stored location
                    // dropped.
                    if (isArenaDimension && !cobblemon.battlehub.battle.BattleManager.getInstance().isInArena(joined)) {
                        // Player joined into the arena dimension without an active arena: rescue them
                        cobblemon.battlehub.config.DisconnectManager.rescuePlayerOnJoin(joined);
                    } else {
                        // Otherwise drop any stored location
                        cobblemon.battlehub.config.DisconnectManager.removePlayerLocation(joined);
                    }
                }
            });

            // Apply pending offline restore, if any
            cobblemon.battlehub.arena.OfflineRestoreManager.getInstance().applyIfPending(server, joined.method_5667());
        });

        // Register spawn prevention handlers
        SpawnPreventionHandler.register();

        // Block all player block interactions while inside the arena
        cobblemon.battlehub.arena.SpawnPreventionHandler.registerBlockProtection();

        // Register movement lock handler
        MovementLockHandler.register();
        
        // Register Cobblemon battle handler
        CobblemonBattleHandler.register();

        // Register server packet handlers
        cobblemon.battlehub.network.ServerPacketHandler.register();

        LOGGER.info("Cobblemon BattleHUB initialized.");
    }

    /** Restrict commands to an allow-list while in battle or spectating; false cancels the command. */
    public static boolean allowCommand(net.minecraft.class_2168 source, String command) {
        // When method_44023() gives null, no check is made and the command is allowed.
        net.minecraft.class_3222 player = source.method_44023();
        if (player != null) {
            boolean inBattle = cobblemon.battlehub.battle.BattleManager.getInstance().getSession(player) != null;
            boolean isSpectating = cobblemon.battlehub.battle.SpectatorManager.getInstance().isSpectatingArena(player);
            // Players who are neither in a session nor spectating an arena may run any command.
            if (inBattle || isSpectating) {
                // Trimmed and lower-cased with Locale.ROOT so "MSG" and " msg" match the same
                // entry regardless of the server locale.
                String cmdStr = command.trim().toLowerCase(java.util.Locale.ROOT);
                // Only the first word is checked, so arguments never affect whether a command
                // is allowed; an empty command yields an empty base command, which is not in
                // the list and is blocked.
                String baseCmd = cmdStr.split(" ")[0];
                // Matching is exact on the first word: "msg Bob hi" and "P invite" pass, while
                // "msgall" or "battlehubx" are blocked even though they start with an allowed
                // name.
                java.util.List<String> allowedCommands = java.util.List.of("tell", "msg", "w", "r", "reply", "party", "p", "fixbattle", "battlehub");
                if (!allowedCommands.contains(baseCmd)) {
                    // The blocked player gets the main.error.no_commands_in_battle text before the
                    // command is cancelled.
                    player.method_7353(cobblemon.battlehub.config.LangConfig.getAsText(player.method_5682(), "main.error.no_commands_in_battle"), false);
                    return false; // Cancel execution
                }
            }
        }
        return true;
    }

    /** Pushes live server status and ranked season data to every online player. */
    private static void broadcastLiveStatus(net.minecraft.server.MinecraftServer server) {
        // The status packet is built once per call and the same instance is sent to every player.
        // The ranked packet is rebuilt for each player because its snapshots come from
        // buildRankedSnapshotsForPlayer.
        ArenaServerStatusPacket packet = new ArenaServerStatusPacket(
                server.method_3788(),
                MatchmakingQueue.getInstance().getTotalPlayersInQueue(),
                BattleManager.getInstance().getActiveBattleCount(),
                ArenaManager.getInstance().getAvailableArenaCount(),
                ArenaManager.getInstance().getTotalArenaCount()
        );
        for (net.minecraft.class_3222 pl : server.method_3760().method_14571()) {
            // A failure for one player is ignored so the loop moves on to the next. If the status
            // send throws, that player also misses the ranked packet in this round.
            try {
                ServerPlayNetworking.send(pl, packet);
                ServerPlayNetworking.send(pl, new ArenaRankedSyncPacket(
                        cobblemon.battlehub.stats.StatsManager.getInstance().getCurrentSeasonName(),
                        cobblemon.battlehub.stats.StatsManager.getInstance().getCurrentSeasonStartedAtMs(),
                        cobblemon.battlehub.access.AccessService.buildRankedSnapshotsForPlayer(pl)
                ));
            } catch (Exception ignored) {
            }
        }
    }
}
