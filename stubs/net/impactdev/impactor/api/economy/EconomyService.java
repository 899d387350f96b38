// Stand-in for the Impactor economy mod's EconomyService: only the members this mod calls.
package net.impactdev.impactor.api.economy;

import net.impactdev.impactor.api.economy.accounts.Account;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

public final class EconomyService {
    private static final EconomyService INSTANCE = new EconomyService();
    private final Map<UUID, Account> accounts = new ConcurrentHashMap<>();

    public static EconomyService instance() { return INSTANCE; }

    /** The player's account in the primary currency, created with a zero balance on first use. */
    public CompletableFuture<Account> account(UUID owner) {
        return CompletableFuture.completedFuture(accounts.computeIfAbsent(owner, k -> new Account()));
    }
}
