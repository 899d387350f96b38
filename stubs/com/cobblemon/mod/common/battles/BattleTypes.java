// Stand-in for Cobblemon's BattleTypes: singles, doubles and triples.
package com.cobblemon.mod.common.battles;

public final class BattleTypes {
    public static final BattleTypes INSTANCE = new BattleTypes();

    private record Simple(String getName) implements BattleType {}

    private final BattleType singles = new Simple("singles");
    private final BattleType doubles = new Simple("doubles");
    private final BattleType triples = new Simple("triples");

    private BattleTypes() {
    }

    public BattleType getSINGLES() { return singles; }
    public BattleType getDOUBLES() { return doubles; }
    public BattleType getTRIPLES() { return triples; }
}
