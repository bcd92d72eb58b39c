package de.braretix.onx.common.deletion;

/**
 * The work that follows a committed deletion (firing events, clearing caches); it is run once the
 * deletion transaction has been committed.
 */
@FunctionalInterface
public interface DeleteTransactionCallback {

    /**
     * A callback that does nothing.
     */
    DeleteTransactionCallback DO_NOTHING_CALLBACK = () -> {
        // nothing to do
    };

    /**
     * Runs once the deletion is committed, so a failure here cannot roll the deletion back.
     */
    void afterCommit();
}
