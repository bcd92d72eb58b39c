package de.braretix.onx.common.deletion;

import de.braretix.onx.common.deletion.model.DeleteAction;

import javax.annotation.Nonnull;

import org.springframework.transaction.TransactionStatus;

/**
 * The code of a deletion that runs in the deletion transaction, with the {@link DeleteAction} that
 * records the deletion.
 *
 * @param <T> the result
 */
@FunctionalInterface
public interface TransactionCallbackWithDeleteAction<T> {

    /**
     * @return the result, not null
     */
    @Nonnull
    T doInTransactionWithDeleteAction(@Nonnull TransactionStatus status, @Nonnull DeleteAction deleteAction);
}
