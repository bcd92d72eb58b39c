package de.braretix.onx.common.shared.server;

/**
 * The work that has to follow a committed transaction (e.g. firing the events of a deletion); the
 * caller runs it once the transaction has been committed.
 *
 * @param <T> the result of the transaction
 */
@FunctionalInterface
public interface AfterCommitCallback<T> {

    /**
     * Does the work and returns the result of the transaction.
     */
    T afterCommit();
}
