/*
 * Reports whether triggering a learning to rank operation succeeded, together with an optional
 * message. The factory methods fix the flag, and success always leaves the message null. Apart
 * from GWT deserialization through the no-argument constructor, the values are set only at
 * construction, since there are no setters.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Outcome of triggering a learning to rank operation; a failure carries the reason.
 */
public class LearnToRankTriggerResult implements Serializable {

  private static final long serialVersionUID = 1L;

  private boolean _successful;

  private String _message;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  LearnToRankTriggerResult() {
    super();
  }

  /**
   * Unlike the factory methods, this constructor also allows a success with a message or a failure
   * without one.
   */
  public LearnToRankTriggerResult(final boolean successful, @Nullable final String message) {
    _successful = successful;
    _message = message;
  }

  @Nonnull
  public static LearnToRankTriggerResult success() {
    return new LearnToRankTriggerResult(true, null);
  }

  @Nonnull
  public static LearnToRankTriggerResult failure(@Nullable final String message) {
    return new LearnToRankTriggerResult(false, message);
  }

  public boolean isSuccessful() {
    return _successful;
  }

  @CheckForNull
  public String getMessage() {
    return _message;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("successful", _successful).add("message", _message).toString();
  }
}
