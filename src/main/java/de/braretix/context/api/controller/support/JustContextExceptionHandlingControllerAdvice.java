/*
 * Turns exceptions thrown by controllers in the context packages into HTTP error responses. Most
 * handlers log the exception and build a JustContextError body, whose text is the exception's
 * simple class name and message, with a status fixed per exception type. The DeepLException
 * handler instead returns only the error code as a JSON string. Spring chooses the handler whose
 * exception type is closest to the thrown one, so the Throwable handler only receives exceptions
 * that no other handler matches.
 */
package de.braretix.context.api.controller.support;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import de.braretix.context.api.model.JustContextError;
import de.braretix.onx.translation.business.impl.DeepLException;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * returns well-formed {@link JustContextError} responses for exceptions thrown in the context packages
 */
@ControllerAdvice(basePackages = "de.braretix.context")
@ParametersAreNonnullByDefault
public class JustContextExceptionHandlingControllerAdvice {

    private static final Logger LOG = LoggerFactory.getLogger(JustContextExceptionHandlingControllerAdvice.class);

    @ExceptionHandler(PermissionDeniedException.class)
    @Nonnull
    public ResponseEntity<JustContextError> handlePermissionDeniedException(final PermissionDeniedException e) {
        // Permission and login failures are logged at debug level, while unreadable bodies,
        // invalid IDs and unexpected errors are logged at error level.
        LOG.debug("permission denied", e);
        return createJustContextError(e, HttpStatus.FORBIDDEN);
    }

    @ExceptionHandler(NotLoggedInException.class)
    @Nonnull
    public ResponseEntity<JustContextError> handleNotLoggedInException(NotLoggedInException e) {
        LOG.debug("unauthorized", e);
        return createJustContextError(e, HttpStatus.UNAUTHORIZED);
    }

    @ExceptionHandler(HttpMessageNotReadableException.class)
    @Nonnull
    public ResponseEntity<JustContextError> handleHttpMessageNotReadableException(HttpMessageNotReadableException e) {
        LOG.error("invalid http message", e);
        // Raised when the request body cannot be converted, such as malformed JSON for a
        // translation list, so it maps to 400.
        return createJustContextError(e, HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(InvalidIdServiceException.class)
    @Nonnull
    public ResponseEntity<JustContextError> handleInvalidIdServiceException(InvalidIdServiceException e) {
        LOG.error("invalid ID", e);
        // An invalid ID is reported to the client as 404, not as a server error.
        return createJustContextError(e, HttpStatus.NOT_FOUND);
    }

    @ExceptionHandler(Throwable.class)
    @Nonnull
    public ResponseEntity<JustContextError> handleThrowable(Throwable t) {
        // Any exception without a more specific handler ends here and maps to 500.
        LOG.error("some unexpected error happened: ", t);
        return createJustContextError(t, HttpStatus.INTERNAL_SERVER_ERROR);
    }

    @Nonnull
    private ResponseEntity<JustContextError> createJustContextError(final Throwable t, final HttpStatus httpStatus) {
        // For example, a PermissionDeniedException with message "no access" yields
        // "PermissionDeniedException: no access". A null message shows as "null" after the colon,
        // because string concatenation renders it that way.
        return new ResponseEntity<>(new JustContextError(t.getClass().getSimpleName() + ": " + t.getMessage()), httpStatus);
    }

    // returns the DeepL error code as a quoted JSON string
    @ExceptionHandler(DeepLException.class)
    @Nonnull
    public ResponseEntity<String> handleDeepLException(DeepLException e) {
        // The enum constant name is wrapped in double quotes by hand so the plain string body
        // reads as a JSON string literal. Unlike the other handlers, it uses no JustContextError
        // wrapper and logs nothing.
        return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
            .body("\"" + e.getErrorCode().name() + "\"");
    }
}
