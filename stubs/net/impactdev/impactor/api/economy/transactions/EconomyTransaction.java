// Stand-in for the Impactor economy mod's EconomyTransaction: whether the change went through.
package net.impactdev.impactor.api.economy.transactions;

public record EconomyTransaction(boolean successful) {}
