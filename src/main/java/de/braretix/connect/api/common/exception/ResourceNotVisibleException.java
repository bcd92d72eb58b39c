package de.braretix.connect.api.common.exception;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Unchecked exception for an existing resource the requester may not see; answered with
 * FORBIDDEN by the common exception handler.
 */
@ParametersAreNonnullByDefault
public class ResourceNotVisibleException extends RuntimeException {

  /**
   * Fixed serial version. Change it only when the serialized form should stop being compatible.
   */
  private static final long serialVersionUID = 1L;

  public ResourceNotVisibleException() {
    super();
  }

  public ResourceNotVisibleException(final String msg) {
    super(msg);
  }
}
