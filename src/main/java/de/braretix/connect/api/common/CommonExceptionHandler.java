/*
 * Turns exceptions thrown by controllers in the connect API package into a Response that has ERROR
 * status and an HTTP status taken from the error code. Each handler chooses a log level, an
 * ErrorCode, a message and optionally a detail object. The respondError overloads narrow step by
 * step into one static method that logs and builds the ResponseEntity. Detail objects are written
 * to a JSON string with the injected ObjectMapper. The catch-all handler rethrows exceptions
 * annotated with @ResponseStatus and reports everything else as an internal server error.
 */
package de.braretix.connect.api.common;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellebex.toro.account.shared.model.WrongPasswordException;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import de.braretix.connect.api.common.exception.CommonException;
import de.braretix.connect.api.common.exception.FileUploadException;
import de.braretix.connect.api.common.exception.IllegalArgumentApiException;
import de.braretix.connect.api.common.exception.IllegalMemberStatusChangeException;
import de.braretix.connect.api.common.exception.InconsistentStateException;
import de.braretix.connect.api.common.exception.NoSuchElementApiException;
import de.braretix.connect.api.common.exception.RequestParameterMissingException;
import de.braretix.connect.api.common.exception.RequestParameterProcessingException;
import de.braretix.connect.api.common.exception.ResourceNotVisibleException;
import de.braretix.connect.api.common.exception.UnsupportedApiOperationException;
import de.braretix.connect.api.common.exception.ValidationException;
import de.braretix.connect.api.common.model.Error;
import de.braretix.connect.api.common.model.ErrorCode;
import de.braretix.connect.api.common.model.ErrorWithFieldAndReasons;
import de.braretix.connect.api.common.model.Response;
import de.braretix.connect.api.common.model.ResponseStatus;
import de.braretix.onx.common.shared.model.NewEmailValidationException;
import de.braretix.onx.common.shared.model.NewPasswordValidationException;
import de.braretix.onx.common.shared.model.Teaser;
import de.braretix.onx.container.shared.model.DeleteEntityReferenceException;
import de.braretix.onx.container.shared.model.EntityDetailsNotVisibleException;
import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.container.shared.model.ValueEmptyException;
import de.braretix.onx.container.shared.model.ValueTooLargeException;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.TypeMismatchException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.multipart.MultipartException;

/** Translates exceptions thrown by API calls into error responses. */
@ControllerAdvice(basePackages = { "de.braretix.connect.api" })
@ParametersAreNonnullByDefault
public class CommonExceptionHandler {
  private static final Logger LOG = LoggerFactory.getLogger(CommonExceptionHandler.class);

  // Method references bind the logger's (String, Throwable) methods, so handlers can pass the log
  // level as a value.
  private static final LogLevel DEBUG = LOG::debug;

  private static final LogLevel INFO = LOG::info;

  private static final LogLevel WARN = LOG::warn;

  private static final LogLevel ERROR = LOG::error;

  // Used only to serialize detail objects into the Error's third field.
  private final ObjectMapper _objectMapper;

  @Autowired
  public CommonExceptionHandler(@Qualifier("objectMapper") final ObjectMapper objectMapper) {
    _objectMapper = objectMapper;
  }

  // Forwards null as the detail object.
  @Nonnull
  private ResponseEntity<Response> respondError(final LogLevel level, final Throwable e, final ErrorCode errorCode,
      final String msg) {
    return respondError(level, e, errorCode, msg, null);
  }

  @Nonnull
  private ResponseEntity<Response> respondError(final LogLevel level, final Throwable e, final ErrorCode errorCode,
      final String msg, final Object obj) {
    return respondError(level, e, new Error(errorCode, msg, getObjectAsString(obj)));
  }

  // Detail serialization must not fail the error response itself. On failure the problem is logged
  // at debug and the detail becomes null. For example, a filename a.pdf is written as the JSON
  // string "a.pdf" with its quotes.
  @CheckForNull
  private String getObjectAsString(final Object obj) {
    try {
      return _objectMapper.writeValueAsString(obj);
    }
    catch (final JsonProcessingException exception) {
      LOG.debug("Could not transfer Object to String.", exception);
    }
    return null;
  }

  // Adds no extra text to the log line.
  @Nonnull
  private static ResponseEntity<Response> respondError(final LogLevel level, final Throwable e, final Error error) {
    return respondError(level, null, e, error);
  }

  /**
   * Handle an API request that could not be fulfilled.
   *
   * @param level the log level to use.
   * @param msg a message with additional information incorporated into the
   *     log message; might be null or empty.
   * @param e the exception that was thrown during the API request.
   * @param error the error that will be propagated to the client.
   * @return the error response.
   */
  @Nonnull
  private static ResponseEntity<Response> respondError(final LogLevel level, final @Nullable String msg,
      final Throwable e, final Error error) {
    // With msg set to "Wrong ID passed. URL, stack trace in next log message: /x" the log reads
    // "REST-API call throws exception Wrong ID passed. URL, stack trace in next log message: /x".
    // A null or blank msg leaves only the prefix.
    final StringBuilder finalMessage = new StringBuilder("REST-API call throws exception");
    if (!StringUtils.isBlank(msg)) {
      finalMessage.append(" ").append(msg);
    }
    level.log(finalMessage.toString(), e);
    // The ErrorCode alone decides the HTTP status; the body wraps the error with
    // ResponseStatus.ERROR.
    return new ResponseEntity<>(new Response(ResponseStatus.ERROR, error), error.getCode().getHttpStatusCode());
  }

  @ExceptionHandler(TypeMismatchException.class)
  @Nonnull
  public ResponseEntity<Response> handleFilterIdParseException(final TypeMismatchException e) {
    // Covers any value that cannot be converted to its target type during binding and passes the
    // framework's message to the client as invalid data.
    return respondError(DEBUG, e, ErrorCode.INVALID_DATA, e.getMessage());
  }

  @ExceptionHandler(PermissionDeniedException.class)
  @Nonnull
  public ResponseEntity<Response> handlePermissionDeniedException(final PermissionDeniedException e) {
    return respondError(DEBUG, e, ErrorCode.FORBIDDEN, "The user has no permission to execute this action");
  }

  @ExceptionHandler(HttpMessageNotReadableException.class)
  @Nonnull
  public ResponseEntity<Response> handleHttpMessageNotReadableException(final HttpMessageNotReadableException e) {
    // The most specific cause's message becomes the detail, so the client sees the underlying
    // parse error rather than the outer wrapper's text.
    return respondError(DEBUG, e, ErrorCode.INVALID_DATA, "Your request contained invalid data",
        e.getMostSpecificCause().getMessage());

  }

  @ExceptionHandler(IdParseException.class)
  @Nonnull
  public ResponseEntity<Response> handleIdParseException(final HttpServletRequest req, final IdParseException e) {
    // The request URI goes only into the log. The Error is built directly, so its detail is the
    // raw exception message and is not JSON-serialized.
    final String msg = "Wrong ID passed. URL, stack trace in next log message: " + req.getRequestURI();
    return respondError(DEBUG, msg, e, new Error(ErrorCode.INVALID_DATA, "Wrong ID", e.getMessage()));
  }

  @ExceptionHandler(NotLoggedInException.class)
  @Nonnull
  public ResponseEntity<Response> handleNotLoggedInException(final NotLoggedInException e) {
    return respondError(DEBUG, e, ErrorCode.UNAUTHORIZED, "The user is not logged in");
  }

  // Both types share one handler, hence the Exception parameter.
  @ExceptionHandler({ NoSuchElementApiException.class, InvalidIdServiceException.class })
  @Nonnull
  public ResponseEntity<Response> handleNoSuchElement(final Exception e) {
    return respondError(DEBUG, e, ErrorCode.NOT_FOUND, "Object not found");
  }

  @ExceptionHandler(RequestParameterProcessingException.class)
  @Nonnull
  public ResponseEntity<Response> handleRequestParameterProcessingException(
      final RequestParameterProcessingException e) {
    // Logged at WARN, unlike most client-side errors here, which use DEBUG.
    return respondError(WARN, e, ErrorCode.UNPROCESSABLE_ENTITY, "Entity unprocessable");
  }

  @ExceptionHandler(RequestParameterMissingException.class)
  @Nonnull
  public ResponseEntity<Response> handleRequestParameterMissingException(final RequestParameterMissingException e) {
    return respondError(DEBUG, e, ErrorCode.MISSING_PARAMETER, "Missing parameter");
  }

  @ExceptionHandler(ValueTooLargeException.class)
  @Nonnull
  public ResponseEntity<Response> handleValueTooLargeException(final ValueTooLargeException e) {
    return respondError(DEBUG, e, ErrorCode.VALUE_TOO_LARGE, "Value too large");
  }

  @ExceptionHandler(ValueEmptyException.class)
  @Nonnull
  public ResponseEntity<Response> handleValueEmptyException(final ValueEmptyException e) {
    return respondError(DEBUG, e, ErrorCode.VALUE_EMPTY, "Value null or empty");
  }

  @ExceptionHandler(IllegalMemberStatusChangeException.class)
  @Nonnull
  public ResponseEntity<Response> handleIllegalStatusChangeException(final IllegalMemberStatusChangeException e) {
    // The resulting member status is serialized as the detail.
    return respondError(DEBUG, e, ErrorCode.UNPROCESSABLE_ENTITY, "Illegal status change", e.getResultingStatus());
  }

  @ExceptionHandler(UnsupportedApiOperationException.class)
  @Nonnull
  public ResponseEntity<Response> handleUnsupportedApiOperationException(final UnsupportedApiOperationException e) {
    return respondError(WARN, e, ErrorCode.NOT_IMPLEMENTED, "The requested action is not implemented.");
  }

  @ExceptionHandler(FileUploadException.class)
  @Nonnull
  public ResponseEntity<Response> handleFileUploadException(final FileUploadException e) {
    // Logged at ERROR; the filename appears in the message and again as the JSON detail.
    return respondError(ERROR, e, ErrorCode.FILE_UPLOAD_FAILED, "Failed to upload file " + e.getFilename(),
        e.getFilename());
  }

  @ExceptionHandler(EntityDetailsNotVisibleException.class)
  @Nonnull
  public ResponseEntity<Response> handleEntityDetailsNotVisibleException(final EntityDetailsNotVisibleException e) {
    return respondError(DEBUG, e, ErrorCode.FORBIDDEN, "The user has no permission to view this entity");
  }

  @ExceptionHandler(ResourceNotVisibleException.class)
  @Nonnull
  public ResponseEntity<Response> handleResourceNotVisibleException(final ResourceNotVisibleException e) {
    return respondError(DEBUG, e, ErrorCode.FORBIDDEN, "The user has no permission to view this resource");
  }

  @ExceptionHandler(ValidationException.class)
  @Nonnull
  public ResponseEntity<Response> handleValidationException(final ValidationException e) {
    // The collected validation errors are serialized as the detail.
    return respondError(DEBUG, e, ErrorCode.INVALID_DATA, "Invalid data", e.getErrors());
  }

  @ExceptionHandler(NewEmailValidationException.class)
  @Nonnull
  public ResponseEntity<Response> handleNewEmailValidationException(final NewEmailValidationException e) {
    // The field and reasons travel in ErrorWithFieldAndReasons instead of a JSON detail string.
    return respondError(DEBUG, e,
        new ErrorWithFieldAndReasons(ErrorCode.VALIDATION_ERROR, e.getMessage(), e.getField(), e.getReasons()));
  }

  @ExceptionHandler(NewPasswordValidationException.class)
  @Nonnull
  public ResponseEntity<Response> handleNewPasswordValidationException(final NewPasswordValidationException e) {
    return respondError(DEBUG, e,
        new ErrorWithFieldAndReasons(ErrorCode.VALIDATION_ERROR, e.getMessage(), e.getField(), e.getReasons()));
  }

  @ExceptionHandler(WrongPasswordException.class)
  @Nonnull
  public ResponseEntity<Response> handleWrongPasswordException(final WrongPasswordException e) {
    // The exception message is serialized as the detail, while the client-facing message stays
    // fixed.
    return respondError(DEBUG, e, ErrorCode.WRONG_PASSWORD, "The provided password is invalid.", e.getMessage());
  }

  @ExceptionHandler(InconsistentStateException.class)
  @Nonnull
  public ResponseEntity<Response> handleInconsistentStateException(final InconsistentStateException e) {
    return respondError(DEBUG, e, ErrorCode.CONFLICT, "Impossible or inconsistent state for this resource");
  }

  @ExceptionHandler(CommonException.class)
  @Nonnull
  public ResponseEntity<Response> handleResourceNotVisibleException(final CommonException e) {
    // The exception supplies its complete Error, so the thrower decides both the code and the
    // message.
    return respondError(DEBUG, e, e.getError());
  }

  @ExceptionHandler(MissingServletRequestParameterException.class)
  @Nonnull
  public ResponseEntity<Response> handleMissingServletRequestParameterException(
      final MissingServletRequestParameterException e) {
    return respondError(DEBUG, e, ErrorCode.MISSING_PARAMETER, e.getMessage());
  }

  @ExceptionHandler(MultipartException.class)
  @Nonnull
  public ResponseEntity<Response> handleMultipartException(final MultipartException e) {
    return respondError(DEBUG, e, ErrorCode.MULTIPART_EXCEPTION, e.getMessage());
  }

  @ExceptionHandler({ IllegalArgumentApiException.class, IllegalArgumentException.class })
  @Nonnull
  public ResponseEntity<Response> handleIllegalArgumentApiException(final Exception e) {
    // Plain IllegalArgumentException from any advised controller is also reported as invalid data,
    // not as an internal error.
    return respondError(DEBUG, e, ErrorCode.INVALID_DATA, e.getMessage());
  }

  @ExceptionHandler(DeleteEntityReferenceException.class)
  @Nonnull
  public ResponseEntity<Response> handleDeleteEntityReferenceException(final DeleteEntityReferenceException e) {
    // Each referencing teaser is reduced to its name, and the list is serialized as a JSON array
    // such as ["A","B"].
    final List<String> childNames = e.getReferences().stream()
        .map(Teaser::getName)
        .collect(Collectors.toList());

    return respondError(INFO, e, ErrorCode.ENTITY_HAS_CHILDREN, "This entity has children and can not be deleted.",
        childNames);
  }

  @Nonnull
  @ExceptionHandler(Exception.class)
  public ResponseEntity<Response> handleException(final Exception e) throws Exception {
    // Spring picks the most specific matching handler, so only exceptions without a dedicated
    // handler reach this point. findAnnotation also searches superclasses for the annotation.
    if (AnnotationUtils.findAnnotation(e.getClass(), org.springframework.web.bind.annotation.ResponseStatus.class)
        != null) {
      // If the exception is annotated with @ResponseStatus, rethrow it and let
      // the framework handle it.
      throw e;
    }

    // The client gets an empty message, keeping exception text out of the response, while the
    // stack trace goes to the ERROR log.
    return respondError(ERROR, e, ErrorCode.INTERNAL_SERVER_ERROR, "");
  }

  // Lets a handler choose the logger method that respondError calls.
  @FunctionalInterface
  @ParametersAreNonnullByDefault
  private interface LogLevel {
    void log(String message, Throwable e);
  }
}
