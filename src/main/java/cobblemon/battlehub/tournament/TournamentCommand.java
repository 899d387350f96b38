/*
 * Builds the /tournament admin command tree, limited by a permission-level check of 2. Each
 * subcommand resolves a tournament id, and for block commands a block id, then hands the work to
 * the TournamentManager singleton and answers with a localized message. The helpers tournament,
 * block and withBlock build the shared argument nodes and do the lookups, so an unknown tournament
 * or block ends in a failure message and a result of 0, while reply returns 1. Most subcommands
 * leave saving and broadcasting to the manager; clear and cancel edit the state themselves and
 * then call changed.
 */
package cobblemon.battlehub.tournament;

import cobblemon.battlehub.CobblemonBattleHUB;
import cobblemon.battlehub.config.TournamentsLangConfig;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.function.BiFunction;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

/**
 * The tournament admin commands: /tournament reload | roll | call | prep | start | forcewin |
 * clear | cancel | webhook.
 */
public final class TournamentCommand {

    private TournamentCommand() {}

    /** Runs during mod init, before any dispatcher exists, so the tree is added on registration. */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
                class_2170.method_9247("tournament").requires(source -> source.method_9259(2))
                        .then(class_2170.method_9247("reload").executes(ctx -> {
                            // Re-reads the definition files and the webhook; registrations and
                            // brackets of tournaments whose id is still present are kept.
                            manager().reload();
                            return reply(ctx, "tournament.command.reload_success");
                        }))
                        .then(class_2170.method_9247("roll").then(tournament((ctx, t) -> {
                            // roll refuses unless the tournament is in REGISTRATION with at least
                            // two players, and returns its refusal as ready text, which is shown
                            // unchanged.
                            class_2561 refusal = manager().roll(t);
                            if (refusal == null) return reply(ctx, "tournament.command.roll_success");
                            ctx.getSource().method_9213(refusal);
                            return 0;
                        })))
                        .then(class_2170.method_9247("call").then(block((ctx, t, m) -> manager().call(t, m, t.def.prepSeconds)
                                ? reply(ctx, "tournament.command.match_called", m.blockId) : notFound(ctx, m.blockId))))
                        .then(class_2170.method_9247("prep").then(tournament(null).then(class_2170.method_9244("block", StringArgumentType.word())
                                .then(class_2170.method_9244("seconds", IntegerArgumentType.integer(0)).executes(ctx -> withBlock(ctx, (c, t, m) ->
                                        manager().call(t, m, IntegerArgumentType.getInteger(c, "seconds"))
                                                ? reply(c, "tournament.command.prep_started", m.blockId) : notFound(c, m.blockId)))))))
                        .then(class_2170.method_9247("start").then(block((ctx, t, m) -> {
                            // startMatch does not check the block's condition itself, so this test
                            // keeps a decided, half-filled or already running block from starting
                            // another session.
                            if (!m.canStart()) return notFound(ctx, m.blockId);
                            String error = manager().startMatch(t, m);
                            if (error == null) return reply(ctx, "tournament.command.battle_started");
                            // startMatch names its failure (players_offline, ladder_not_found or
                            // battle_start_failed), and that name becomes a key under
                            // tournament.command.
                            ctx.getSource().method_9213(text(ctx, "tournament.command." + error));
                            return 0;
                        })))
                        .then(class_2170.method_9247("forcewin").then(tournament(null).then(class_2170.method_9244("block", StringArgumentType.word())
                                .then(class_2170.method_9244("player", StringArgumentType.word()).executes(ctx -> withBlock(ctx, (c, t, m) -> {
                                    String name = StringArgumentType.getString(c, "player");
                                    // The typed name is compared, in any case, with the names
                                    // stored in the block, not with online players; if it matches
                                    // both stored names, p1 is taken.
                                    String winner = name.equalsIgnoreCase(m.p1Name) ? m.p1 : name.equalsIgnoreCase(m.p2Name) ? m.p2 : null;
                                    // A block that already has a winner is refused, so neither a
                                    // bye nor a finished match can be overturned.
                                    if (winner == null || m.winner != null) return notFound(c, m.blockId);
                                    CobblemonBattleHUB.LOGGER.info(TournamentsLangConfig.get("tournament.manager.log.debug_winner", name, m.blockId));
                                    // The running battle, if any, is ended first and the block's
                                    // sessionId is cleared, so that session no longer points at
                                    // this block when it closes.
                                    manager().endSession(m);
                                    // played is false, so the result is announced with the generic
                                    // line, like a walkover.
                                    manager().finish(t, m, winner, false);
                                    return reply(c, "tournament.command.forcewin_success", m.blockId, t.state.players.get(winner));
                                }))))))
                        .then(class_2170.method_9247("clear").then(tournament((ctx, t) -> {
                            // Running battles are ended and the bracket dropped before the
                            // registrations are cleared.
                            manager().clearBracket(t);
                            t.state.players.clear();
                            // Back to the status of the tournament file: a new edition.
                            t.state.status = null;
                            // The state was edited here, not through a manager method, so changed
                            // is needed to save it and send it to clients.
                            manager().changed();
                            return reply(ctx, "tournament.command.clear_success", t.def.id);
                        })))
                        .then(class_2170.method_9247("cancel").then(tournament((ctx, t) -> {
                            manager().clearBracket(t);
                            // Registrations are kept, but FINISHED also closes registration, since
                            // joining and leaving are only accepted in REGISTRATION.
                            t.state.status = Tournament.FINISHED;
                            manager().changed();
                            return reply(ctx, "tournament.command.cancel_success", t.def.id);
                        })))
                        .then(class_2170.method_9247("webhook").then(tournament((ctx, t) -> {
                            // A null headline makes postBracket send only the bracket lines and
                            // the optional link.
                            if (manager().postBracket(t, null)) return reply(ctx, "tournament.command.webhook_success");
                            // No URL in webhook.json: the only key telling that a link is missing.
                            ctx.getSource().method_9213(text(ctx, "tournament.api.challonge.no_link"));
                            return 0;
                        })))));
    }

    /**
     * An action run on a tournament and block that were both found; it returns the command result.
     */
    private interface BlockAction {
        int run(CommandContext<class_2168> ctx, Tournament t, Tournament.Match m);
    }

    private static TournamentManager manager() {
        return TournamentManager.getInstance();
    }

    /** The tournament id argument; runs the action when given (null: only the argument node). */
    private static RequiredArgumentBuilder<class_2168, String> tournament(BiFunction<CommandContext<class_2168>, Tournament, Integer> action) {
        RequiredArgumentBuilder<class_2168, String> arg = class_2170.method_9244("tournament", StringArgumentType.word());
        // With no action the node only carries the id, so deeper arguments such as block can hang
        // from it.
        if (action == null) return arg;
        return arg.executes(ctx -> {
            // A missing id gives the not-found message and 0 instead of running the action.
            Tournament t = manager().get(StringArgumentType.getString(ctx, "tournament"));
            if (t != null) return action.apply(ctx, t);
            ctx.getSource().method_9213(text(ctx, "tournament.command.tournament_not_found"));
            return 0;
        });
    }

    /** "tournament block" arguments running the action on the block. */
    private static RequiredArgumentBuilder<class_2168, String> block(BlockAction action) {
        // Only the block node executes, so the command needs both the tournament and the block
        // argument.
        return tournament(null).then(class_2170.method_9244("block", StringArgumentType.word()).executes(ctx -> withBlock(ctx, action)));
    }

    /**
     * Shared by block and by the prep and forcewin chains, which add arguments after the block and
     * so read both ids here from the context.
     */
    private static int withBlock(CommandContext<class_2168> ctx, BlockAction action) {
        Tournament t = manager().get(StringArgumentType.getString(ctx, "tournament"));
        if (t == null) {
            ctx.getSource().method_9213(text(ctx, "tournament.command.tournament_not_found"));
            return 0;
        }
        String blockId = StringArgumentType.getString(ctx, "block");
        Tournament.Match m = t.match(blockId);
        return m == null ? notFound(ctx, blockId) : action.run(ctx, t, m);
    }

    /**
     * Used both for unknown block ids and for blocks in the wrong condition; it always returns 0.
     */
    private static int notFound(CommandContext<class_2168> ctx, String blockId) {
        ctx.getSource().method_9213(text(ctx, "tournament.command.match_not_found", blockId));
        return 0;
    }

    /**
     * Returns 1 so the command counts as a success; the message is built once and handed over as a
     * supplier.
     */
    private static int reply(CommandContext<class_2168> ctx, String key, Object... args) {
        class_2561 message = text(ctx, key, args);
        ctx.getSource().method_9226(() -> message, true);
        return 1;
    }

    private static class_2561 text(CommandContext<class_2168> ctx, String key, Object... args) {
        // Localized through TournamentsLangConfig with the source's server.
        return TournamentsLangConfig.getAsText(ctx.getSource().method_9211(), key, args);
    }
}
