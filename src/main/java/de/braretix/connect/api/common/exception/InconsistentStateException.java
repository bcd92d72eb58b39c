/*
 * Unchecked exception for state that does not fit together, with constructors for a message, a
 * cause, both or neither.
 */
package de.braretix.connect.api.common.exception;

public class InconsistentStateException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public InconsistentStateException() {}

  public InconsistentStateException(String message) {
    super(message);
  }

  public InconsistentStateException(Throwable cause) {
    super(cause);
  }

  public InconsistentStateException(String message, Throwable cause) {
    super(message, cause);
  }
}
