/*
 * Grants configured rewards by running console commands for a player. The stats code calls
 * checkMilestones after each recorded match and calls distributeSeasonRewards before the season is
 * archived. Both paths read the reward config at call time and send their commands through
 * runCommands. runCommands puts in the player's name and keeps going past a failing command.
 * Milestones are stored per player in grantedMilestones, so each one is paid at most once.
 */
package cobblemon.battlehub.stats;

import cobblemon.battlehub.CobblemonBattleHUB;
import cobblemon.battlehub.config.LangConfig;
import cobblemon.battlehub.config.ServerConfig;
import cobblemon.battlehub.ladder.Ladder;

import java.util.Comparator;
import java.util.List;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Milestone rewards after each recorded match and the season-end rewards, both from
 * ServerConfig.getRewards(). Reward commands run as the server console; "%player%" in a command
 * is replaced by the player's name.
 */
final class RewardManager {

    private RewardManager() {}

    /** Runs each milestone whose stat has reached its threshold, once per player. */
    static void checkMilestones(MinecraftServer server, class_3222 player, StatsManager.PlayerStats stats) {
        ServerConfig.RewardsConfig rewards = ServerConfig.getInstance().getRewards();
        if (!rewards.milestoneRewardsEnabled) return;
        for (ServerConfig.MilestoneRewardConfig milestone : rewards.milestoneRewards) {
            // Already granted milestones are skipped before their stat is even evaluated.
            if (stats.grantedMilestones.contains(milestone.getId())) continue;
            try {
                // Any exception while evaluating or granting one milestone is logged by the catch
                // below, and the loop moves on to the next milestone.
                int value = switch (ServerConfig.RewardStatType.fromName(milestone.getStatType())) {
                    // Total battles counts ranked and quick matches together.
                    case TOTAL_BATTLES -> stats.rankedMatches + stats.quickMatches;
                    case RANKED_WINS -> stats.rankedWins;
                    case RANKED_MATCHES -> stats.rankedMatches;
                    case QUICK_WINS -> stats.quickWins;
                    case QUICK_MATCHES -> stats.quickMatches;
                };
                if (value < milestone.getThreshold()) continue;
                // The milestone is marked and saved before its commands run, so a command that
                // fails is not retried on later matches.
                stats.grantedMilestones.add(milestone.getId());
                StatsManager.getInstance().save(stats);
                // A milestone with no commands is still recorded as granted, but the player gets
                // no chat message.
                if (milestone.getCommands().isEmpty()) {
                    CobblemonBattleHUB.LOGGER.info(LangConfig.get("reward.log.milestone_no_cmds"), milestone.getId(), stats.name);
                    continue;
                }
                runCommands(server, milestone.getId(), milestone.getCommands(), stats.name);
                player.method_7353(LangConfig.getAsText(server, "reward.chat.milestone", milestone.getTitle()), false);
                CobblemonBattleHUB.LOGGER.info(LangConfig.get("reward.log.milestone_granted"), milestone.getId(), stats.name);
            } catch (Exception e) {
                CobblemonBattleHUB.LOGGER.error(LangConfig.get("reward.log.eval_error"), milestone.getId(), e.toString());
            }
        }
    }

    /**
     * Pays the best placement tier a player's rank falls in (given enough matches) and the
     * participation reward, on every active ranked ladder. Offline players are skipped.
     */
    static void distributeSeasonRewards(MinecraftServer server, String seasonName) {
        ServerConfig.RewardsConfig rewards = ServerConfig.getInstance().getRewards();
        if (!rewards.seasonRewardsEnabled) {
            CobblemonBattleHUB.LOGGER.info(LangConfig.get("reward.log.season_disabled"), seasonName);
            return;
        }
        // With no active ranked ladder, nothing is paid and the tier config is never read.
        List<Ladder> ladders = Ladder.getActiveRankedLadders();
        if (ladders.isEmpty()) {
            CobblemonBattleHUB.LOGGER.info(LangConfig.get("reward.log.season_no_ladders"));
            return;
        }
        // Tiers are sorted by ascending maxPlacement, so the first match is the tightest tier.
        // With tiers 1, 3 and 10, rank 2 gets the tier-3 reward.
        List<ServerConfig.PlacementRewardConfig> tiers = rewards.seasonEndRewards.placementRewards.stream()
                .sorted(Comparator.comparingInt(ServerConfig.PlacementRewardConfig::getMaxPlacement)).toList();
        ServerConfig.ParticipationRewardConfig participation = rewards.seasonEndRewards.participationReward;
        // This counts each reward granted, not each player; one player can add two per ladder.
        int pushed = 0;
        for (Ladder ladder : ladders) {
            String ladderId = ladder.getId();
            List<StatsManager.Standing> standings = StatsManager.getInstance().getStandings(ladderId);
            if (standings.isEmpty()) {
                CobblemonBattleHUB.LOGGER.info(LangConfig.get("reward.log.ladder_no_players"), ladderId);
                continue;
            }
            CobblemonBattleHUB.LOGGER.info(LangConfig.get("reward.log.processing_ladder"), seasonName, ladderId, standings.size());
            for (int i = 0; i < standings.size(); i++) {
                StatsManager.Standing standing = standings.get(i);
                // Standings come best first, so rank is the index plus one.
                int rank = i + 1;
                int games = standing.record().getGames();
                // A null result means the player is not online, and that player's rewards are only
                // logged.
                class_3222 player = server.method_3760().method_14602(standing.playerId());
                // A rank beyond every tier gets no placement reward, but the participation check
                // below still runs.
                ServerConfig.PlacementRewardConfig tier = tiers.stream().filter(t -> rank <= t.getMaxPlacement()).findFirst().orElse(null);
                if (tier != null) {
                    // Too few games for the matched tier gives no placement reward; a looser tier
                    // is not tried.
                    if (games < tier.minimumGames) {
                        CobblemonBattleHUB.LOGGER.info(LangConfig.get("reward.log.placement_too_few_games"), standing.name(), rank, ladderId, games, tier.minimumGames);
                    } else if (player == null) {
                        CobblemonBattleHUB.LOGGER.info(LangConfig.get("reward.log.placement_offline"), rank, standing.name(), ladderId);
                    } else {
                        runCommands(server, "Season", tier.commands, standing.name());
                        player.method_7353(LangConfig.getAsText(server, "reward.chat.season_placement", tier.getMaxPlacement(), ladder.getDisplayName(), seasonName), false);
                        CobblemonBattleHUB.LOGGER.info(LangConfig.get("reward.log.placement_granted"), tier.getMaxPlacement(), standing.name(), rank, ladderId);
                        pushed++;
                    }
                }
                // Participation is judged apart from placement, so one player can receive both
                // rewards.
                if (participation != null && games >= participation.minimumGames) {
                    if (player == null) {
                        CobblemonBattleHUB.LOGGER.info(LangConfig.get("reward.log.participation_offline"), standing.name(), ladderId);
                    } else {
                        runCommands(server, "Season", participation.commands, standing.name());
                        player.method_7353(LangConfig.getAsText(server, "reward.chat.season_participation", seasonName), false);
                        CobblemonBattleHUB.LOGGER.info(LangConfig.get("reward.log.participation_granted"), standing.name(), games, ladderId);
                        pushed++;
                    }
                }
            }
        }
        CobblemonBattleHUB.LOGGER.info(LangConfig.get("reward.log.season_complete"), seasonName, pushed);
    }

    /**
     * Commands run one at a time as the server console, and a failing command is logged without
     * stopping the rest.
     */
    private static void runCommands(MinecraftServer server, String context, List<String> commands, String playerName) {
        for (String command : commands) {
            String resolved = command.replace("%player%", playerName);
            try {
                server.method_3734().method_44252(server.method_3739(), resolved);
                CobblemonBattleHUB.LOGGER.info(LangConfig.get("reward.log.cmd_executed"), context, resolved);
            } catch (Exception e) {
                CobblemonBattleHUB.LOGGER.error(LangConfig.get("reward.log.cmd_unexp_error"), context, resolved, e);
            }
        }
    }
}
