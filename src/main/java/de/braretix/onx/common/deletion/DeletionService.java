package de.braretix.onx.common.deletion;

import de.braretix.onx.common.deletion.model.DeleteActionDescriptor;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.AfterCommitCallback;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Set;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Every delete goes through a stored delete action, so that nested deletes inside one transaction
 * reuse the action already in progress instead of creating a second one.
 */
@ParametersAreNonnullByDefault
public interface DeletionService {
  /**
   * Runs the callback in a transaction together with a delete action.
   * This method calculates all delete cascades and stores a delete action in database.
   */
  @Nonnull
  <T> T deleteInTransactionWithDeleteAction( ItemId itemToDeleteId,
                                             PersonId actorId,
                                             TransactionCallbackWithDeleteAction<T> callback );
  
  /**
   * Like {@link #deleteInTransactionWithDeleteAction(ItemId, PersonId, TransactionCallbackWithDeleteAction)} but
   * returns a function that has to be executed after the delete transaction is committed.
   */
  @CheckReturnValue
  <T> AfterCommitCallback<T> deleteInTransactionWithDeleteActionAndReturnCallback( ItemId itemToDeleteId,
                                                                                   PersonId actorId,
                                                                                   TransactionCallbackWithDeleteAction<T> callback );

  /**
   * Adds the given items to the cascade together with the item to delete. All cascading runs in
   * the same transaction as the callback, and server events and attached callbacks are only
   * dispatched after commit.
   */
  @Nonnull
  <T> T deleteInTransactionWithDeleteAction( ItemId itemToDeleteId,
                                             PersonId actorId,
                                             Set<? extends ItemId> additionalItemsToCascade,
                                             TransactionCallbackWithDeleteAction<T> transactionCallback );

  /**
   * Records the given descriptor on the delete action. Only the DEFAULT descriptor triggers the
   * built-in cascade; for other descriptors the callback alone decides what is removed.
   */
  @Nonnull
  <T> T deleteInTransactionWithDeleteAction(  ItemId itemToDeleteId,
                                              PersonId actorId,
                                              DeleteActionDescriptor descriptor,
                                              TransactionCallbackWithDeleteAction<T> transactionCallback );
}
