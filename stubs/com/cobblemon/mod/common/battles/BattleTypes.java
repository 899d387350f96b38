// Stand-in for Cobblemon's BattleTypes: singles, doubles and triples.
package com.cobblemon.mod.common.battles;

public final class BattleTypes {
    public static final BattleTypes INSTANCE = new BattleTypes();

    private record Simple(String getName, int getSlotsPerActor) implements BattleType {}

    private final BattleType singles = new Simple("singles", 1);
    private final BattleType doubles = new Simple("doubles", 2);
    private final BattleType triples = new Simple("triples", 3);

    private BattleTypes() {
    }

    public BattleType getSINGLES() { return singles; }
    public BattleType getDOUBLES() { return doubles; }
    public BattleType getTRIPLES() { return triples; }
}
