/*
 * API error codes, each pairing a numeric code sent to clients with the HTTP status the response
 * uses. Several codes share one status, so the status alone does not identify the error.
 */
package de.braretix.connect.api.common.model;

import javax.annotation.Nonnull;

import org.springframework.http.HttpStatus;

public enum ErrorCode {
  UNAUTHORIZED(100, HttpStatus.UNAUTHORIZED),
  /**
   * For example, TOKEN_EXPIRED has code 101 but the same 401 status as UNAUTHORIZED.
   */
  TOKEN_EXPIRED(101, HttpStatus.UNAUTHORIZED),
  FORBIDDEN(110, HttpStatus.FORBIDDEN),
  ACCOUNT_INACTIVE(111, HttpStatus.FORBIDDEN),
  ACCOUNT_BLOCKED(112, HttpStatus.FORBIDDEN),
  ACCOUNT_ACTIVATED_OR_INEXISTENT(113, HttpStatus.FORBIDDEN),
  ACCOUNT_INEXISTENT(114, HttpStatus.FORBIDDEN),
  NOT_FOUND(120, HttpStatus.NOT_FOUND),
  WRONG_FORMAT(130, HttpStatus.NOT_ACCEPTABLE),
  PASSWORD_INSECURE(131, HttpStatus.NOT_ACCEPTABLE),
  EXPIRED(131, HttpStatus.NOT_ACCEPTABLE),
  TOO_MANY_REQUESTS(140, HttpStatus.TOO_MANY_REQUESTS),
  INTERNAL_SERVER_ERROR(150, HttpStatus.INTERNAL_SERVER_ERROR),
  SERVICE_UNAVAILABLE(160, HttpStatus.SERVICE_UNAVAILABLE),
  UNPROCESSABLE_ENTITY(170, HttpStatus.UNPROCESSABLE_ENTITY),
  MISSING_PARAMETER(180, HttpStatus.BAD_REQUEST),
  VALUE_TOO_LARGE(190, HttpStatus.NOT_ACCEPTABLE),
  VALUE_EMPTY(191, HttpStatus.NOT_ACCEPTABLE),
  NOT_IMPLEMENTED(200, HttpStatus.NOT_IMPLEMENTED),
  FILE_UPLOAD_FAILED(210, HttpStatus.INTERNAL_SERVER_ERROR),
  INVALID_DATA(220, HttpStatus.BAD_REQUEST),
  WRONG_PASSWORD(221, HttpStatus.BAD_REQUEST),
  VALIDATION_ERROR(222, HttpStatus.BAD_REQUEST),
  SERVICE_EXCEPTION(230, HttpStatus.BAD_REQUEST),
  CONFLICT(240, HttpStatus.CONFLICT),
  ENTITY_HAS_CHILDREN(241, HttpStatus.CONFLICT),
  MULTIPART_EXCEPTION(250, HttpStatus.INTERNAL_SERVER_ERROR),
  LOCKED(260, HttpStatus.LOCKED);

  /**
   * Numeric code exposed to clients, independent of the HTTP status.
   */
  private final int _code;

  private final HttpStatus _httpStatusCode;

  ErrorCode(final int code, @Nonnull final HttpStatus httpStatusCode) {
    _code = code;
    _httpStatusCode = httpStatusCode;
  }

  public int getCode() {
    return _code;
  }

  @Nonnull
  public HttpStatus getHttpStatusCode() {
    return _httpStatusCode;
  }
}
