// Stand-in for the Impactor economy mod's Account: a balance per player that withdrawals really change.
package net.impactdev.impactor.api.economy.accounts;

import net.impactdev.impactor.api.economy.transactions.EconomyTransaction;

import java.math.BigDecimal;

public final class Account {
    private BigDecimal balance = BigDecimal.ZERO;

    public synchronized EconomyTransaction set(BigDecimal amount) {
        balance = amount;
        return new EconomyTransaction(true);
    }
    /** Fails without a change when the balance is too low. */
    public synchronized EconomyTransaction withdraw(BigDecimal amount) {
        if (balance.compareTo(amount) < 0) return new EconomyTransaction(false);
        balance = balance.subtract(amount);
        return new EconomyTransaction(true);
    }
}
