package de.braretix.context.api.model;

import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;

/**
 * Error body of the context API: one message, e.g. "PermissionDeniedException: ...".
 */
public class JustContextError {

  private final String _message;

  /**
   * Pass a non-null message, since getMessage is declared never to return null.
   */
  public JustContextError(final String message) {
    _message = message;
  }

  @Nonnull
  public String getMessage() {
    return _message;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("message", _message).toString();
  }
}
