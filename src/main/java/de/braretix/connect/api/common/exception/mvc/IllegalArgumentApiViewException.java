/*
 * View-defining exception that answers with INVALID_DATA, which is HTTP 400, and sends the given
 * message as a JSON error body.
 */
package de.braretix.connect.api.common.exception.mvc;

import de.braretix.connect.api.common.model.ErrorCode;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class IllegalArgumentApiViewException extends ApiViewException {

  private static final long serialVersionUID = 1L;

  public IllegalArgumentApiViewException(final String errorMessage) {
    super(ErrorCode.INVALID_DATA, errorMessage);
  }
}
