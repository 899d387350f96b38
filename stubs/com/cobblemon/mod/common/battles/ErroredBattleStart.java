// Stand-in for Cobblemon's ErroredBattleStart: only the members this mod calls.
package com.cobblemon.mod.common.battles;

import java.util.Set;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ErroredBattleStart extends BattleStartResult {
    private final Set<BattleStartError> errors;

    public ErroredBattleStart(Set<BattleStartError> errors) {
        this.errors = errors;
    }

    public Set<BattleStartError> getErrors() { return errors; }

    @Override
    public BattleStartResult ifErrored(Function1<ErroredBattleStart, Unit> action) {
        action.invoke(this);
        return this;
    }
}
