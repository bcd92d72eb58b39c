/*
 * Exception for an API operation that is not supported. It extends ServiceException and takes an
 * optional message that must not be null when given.
 */
package de.braretix.connect.api.common.exception;

import com.ellebex.toro.common.shared.model.ServiceException;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class UnsupportedApiOperationException extends ServiceException {
  private static final long serialVersionUID = 1L;

  public UnsupportedApiOperationException() {
    super();
  }

  public UnsupportedApiOperationException(final String msg) {
    super(msg);
  }
}
