// Stand-in for Cobblemon's BattleFormat (a Kotlin data class): only the members this mod calls.
package com.cobblemon.mod.common.battles;

import java.util.Objects;
import java.util.Set;

public final class BattleFormat {
    public static final Companion Companion = new Companion();

    private final String mod;
    private final BattleType battleType;
    private final Set<String> ruleSet;
    private final int gen;
    private final int adjustLevel;

    /** adjustLevel -1 keeps every Pokémon at its own level. */
    public BattleFormat(String mod, BattleType battleType, Set<String> ruleSet, int gen, int adjustLevel) {
        this.mod = mod;
        this.battleType = battleType;
        this.ruleSet = ruleSet;
        this.gen = gen;
        this.adjustLevel = adjustLevel;
    }

    public String getMod() { return mod; }
    public BattleType getBattleType() { return battleType; }
    public Set<String> getRuleSet() { return ruleSet; }
    public int getGen() { return gen; }
    public int getAdjustLevel() { return adjustLevel; }

    public BattleFormat copy(String mod, BattleType battleType, Set<String> ruleSet, int gen, int adjustLevel) {
        return new BattleFormat(mod, battleType, ruleSet, gen, adjustLevel);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BattleFormat f && mod.equals(f.mod) && battleType.equals(f.battleType)
                && ruleSet.equals(f.ruleSet) && gen == f.gen && adjustLevel == f.adjustLevel;
    }

    @Override
    public int hashCode() { return Objects.hash(mod, battleType, ruleSet, gen, adjustLevel); }

    @Override
    public String toString() {
        return "BattleFormat(mod=" + mod + ", battleType=" + battleType.getName() + ", ruleSet=" + ruleSet
                + ", gen=" + gen + ", adjustLevel=" + adjustLevel + ")";
    }

    public static final class Companion {
        private final BattleFormat singles = new BattleFormat("cobblemon", BattleTypes.INSTANCE.getSINGLES(), Set.of(), 9, -1);
        private final BattleFormat doubles = new BattleFormat("cobblemon", BattleTypes.INSTANCE.getDOUBLES(), Set.of(), 9, -1);
        private final BattleFormat triples = new BattleFormat("cobblemon", BattleTypes.INSTANCE.getTRIPLES(), Set.of(), 9, -1);

        private Companion() {
        }

        public BattleFormat getGEN_9_SINGLES() { return singles; }
        public BattleFormat getGEN_9_DOUBLES() { return doubles; }
        public BattleFormat getGEN_9_TRIPLES() { return triples; }
    }
}
