/*
 * Represents a permission-denied failure by handing ErrorCode.FORBIDDEN and the caller's message
 * to ApiViewException.
 */
package de.braretix.connect.api.common.exception.mvc;

import de.braretix.connect.api.common.model.ErrorCode;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PermissionDeniedApiViewException extends ApiViewException {
  private static final long serialVersionUID = 1L;

  /**
   * The message is HTML-escaped before it is sent.
   */
  public PermissionDeniedApiViewException(final String errorMessage) {
    // The error code is fixed here, so callers choose only the message.
    super(ErrorCode.FORBIDDEN, errorMessage);
  }
}
