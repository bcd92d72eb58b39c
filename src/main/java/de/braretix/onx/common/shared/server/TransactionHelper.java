package de.braretix.onx.common.shared.server;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Runs code in a database transaction (joining a running one): committed when the code returns,
 * rolled back when it throws.
 */
@Component
public class TransactionHelper {

    /**
     * Transaction code without result; unlike {@link TransactionCallbackWithoutResult} it can be a
     * lambda.
     */
    @FunctionalInterface
    public interface NoResultTransactionCallback {
        void doInTransaction(@Nonnull TransactionStatus status);
    }

    private final TransactionTemplate _transactionTemplate;

    @Autowired
    public TransactionHelper(@Nonnull final PlatformTransactionManager transactionManager) {
        // TransactionTemplate defaults to PROPAGATION_REQUIRED, which is why a running transaction
        // is joined instead of a new one being started.
        _transactionTemplate = new TransactionTemplate(transactionManager);
    }

    /**
     * @return the result of the callback
     */
    public <T> T doInTransaction(@Nonnull final TransactionCallback<T> callback) {
        // execute commits when the callback returns and rolls back on a RuntimeException or Error;
        // a TransactionCallback can't throw checked exceptions.
        return _transactionTemplate.execute(callback);
    }

    public void doInTransactionWithoutResult(@Nonnull final TransactionCallbackWithoutResult callback) {
        _transactionTemplate.execute(callback);
    }

    public void doInTransactionWithoutResult(@Nonnull final NoResultTransactionCallback callback) {
        // The callback is wrapped in a TransactionCallback that returns null, because execute only
        // takes a callback with a result.
        _transactionTemplate.execute(status -> {
            callback.doInTransaction(status);
            return null;
        });
    }
}
