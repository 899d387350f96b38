// Stand-in for Cobblemon's MoveSet (up to four moves): only the members this mod calls.
package com.cobblemon.mod.common.api.moves;

import java.util.ArrayList;
import java.util.List;

public class MoveSet {
    private final List<Move> moves = new ArrayList<>();

    public List<Move> getMoves() { return new ArrayList<>(moves); }

    /** Adds at the first free slot; a full set of four is left unchanged. */
    public void add(Move move) {
        if (moves.size() < 4) moves.add(move);
    }
}
