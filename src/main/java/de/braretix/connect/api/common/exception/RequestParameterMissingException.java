/*
 * Unchecked exception for a request that lacks a parameter, with constructors for a message, a
 * cause, both or neither; the no-argument form leaves the message null.
 */
package de.braretix.connect.api.common.exception;

public class RequestParameterMissingException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public RequestParameterMissingException() {}

  public RequestParameterMissingException(String message) {
    super(message);
  }

  public RequestParameterMissingException(Throwable cause) {
    super(cause);
  }

  public RequestParameterMissingException(String message, Throwable cause) {
    super(message, cause);
  }

}
