/*
 * Unchecked exception for a member status change that is not allowed, optionally naming the status
 * the change would have produced.
 */
package de.braretix.connect.api.common.exception;

import de.braretix.connect.api.entity.model.WorkflowStatus;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class IllegalMemberStatusChangeException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  /**
   * Set only by the status constructor and left null by the others, so getResultingStatus can
   * return null.
   */
  private WorkflowStatus<?> _resultingStatus;

  /**
   * Passes no message on, so getMessage returns null for exceptions built here.
   */
  public IllegalMemberStatusChangeException(@Nullable final WorkflowStatus<?> resultingStatus) {
    _resultingStatus = resultingStatus;
  }

  public IllegalMemberStatusChangeException(@Nonnull final String message) {
    super(message);
  }

  public IllegalMemberStatusChangeException(@Nonnull final Throwable cause) {
    super(cause);
  }

  public IllegalMemberStatusChangeException(@Nonnull final String message, @Nonnull final Throwable cause) {
    super(message, cause);
  }

  @CheckForNull
  public WorkflowStatus<?> getResultingStatus() {
    return _resultingStatus;
  }
}
