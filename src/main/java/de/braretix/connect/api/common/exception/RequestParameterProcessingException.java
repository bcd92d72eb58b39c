/*
 * Unchecked exception for a request parameter that could not be processed; only a message can be
 * given.
 */
package de.braretix.connect.api.common.exception;

public class RequestParameterProcessingException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public RequestParameterProcessingException(String message) {
    super(message);
  }
}
