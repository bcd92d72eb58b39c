/*
 * Turns exceptions thrown by controllers under de.braretix.profile.api into JSON error bodies with
 * an HTTP status, with one handler per exception type. Spring picks the handler whose declared
 * type is closest to the thrown exception, so the Throwable handler only gets what no other
 * handler matches. Access, lookup and unreadable-body failures share
 * createGeneralErrorResponseForException, which pairs the GENERAL error type with the status's
 * reason phrase. Validation failures instead return their detailed reasons, and a wrong password
 * gets its own error type. Expected client errors are logged at debug, and unexpected ones at
 * error with the stack trace.
 */
package de.braretix.profile.api.controller.support;

import com.ellebex.toro.account.shared.model.WrongPasswordException;
import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Multimaps;

import de.braretix.onx.common.shared.model.NewEmailValidationException;
import de.braretix.onx.common.shared.model.NewPasswordValidationException;
import de.braretix.onx.profile.model.ProfileValidationErrorMessage;
import de.braretix.onx.profile.model.ProfileValidationException;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.profile.api.exception.ResourceNotFoundException;
import de.braretix.profile.api.model.ErrorResponse;
import de.braretix.profile.api.model.ErrorResponseType;
import de.braretix.profile.api.model.NewEmailOrPasswordErrorResponse;
import de.braretix.profile.api.model.ValidationErrorMessage;
import de.braretix.profile.api.model.ValidationErrorResponse;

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
 * basePackages limits these handlers to controllers in this package tree, so exceptions from other
 * controllers are not handled here.
 */
@ControllerAdvice(basePackages = "de.braretix.profile.api")
@ParametersAreNonnullByDefault
public class ProfileExceptionHandlingControllerAdvice {
   private static final Logger LOG = LoggerFactory.getLogger(ProfileExceptionHandlingControllerAdvice.class);

   @ExceptionHandler(PermissionDeniedException.class)
   @Nonnull
   public ResponseEntity<ErrorResponse> handlePermissionDeniedException(final PermissionDeniedException e) {
      LOG.debug("permission denied", e);
      return createGeneralErrorResponseForException(HttpStatus.FORBIDDEN);
   }

   @ExceptionHandler(NotLoggedInException.class)
   @Nonnull
   public ResponseEntity<ErrorResponse> handleNotLoggedInException(final NotLoggedInException e) {
      LOG.debug("unauthorized", e);
      return createGeneralErrorResponseForException(HttpStatus.UNAUTHORIZED);
   }

   @ExceptionHandler(ResourceNotFoundException.class)
   @Nonnull
   public ResponseEntity<ErrorResponse> handleResourceNotFoundException(final ResourceNotFoundException e) {
      LOG.debug("resource not found", e);
      return createGeneralErrorResponseForException(HttpStatus.NOT_FOUND);
   }

   @ExceptionHandler(HttpMessageNotReadableException.class)
   @Nonnull
   public ResponseEntity<ErrorResponse> handleHttpMessageNotReadableException(final HttpMessageNotReadableException e) {
      LOG.debug("invalid http message", e);
      return createGeneralErrorResponseForException(HttpStatus.BAD_REQUEST);
   }

   @ExceptionHandler(ProfileValidationException.class)
   @Nonnull
   public ResponseEntity<ValidationErrorResponse> handleProfileValidationException(final ProfileValidationException e) {
      LOG.debug("Profile validation errors occurred");
      // Multimaps.transformValues only gives a lazy view that converts on every read, so copyOf
      // takes one snapshot. The snapshot keeps each key with its messages in their order, and
      // copyOf rejects null values, so the conversion must always produce a message.
      final ImmutableListMultimap<String, ValidationErrorMessage> validationErrors = ImmutableListMultimap.copyOf(
            Multimaps.transformValues(
                  e.getValidationErrors(),
                  new NullPermeableFunction<ProfileValidationErrorMessage, ValidationErrorMessage>() {
                     @Override
                     protected ValidationErrorMessage applySafe(final ProfileValidationErrorMessage m) {
                        // Only the inner string of the code goes out, together with the message
                        // and data unchanged.
                        return new ValidationErrorMessage(m.getCode().getCode(), m.getMessage(), m.getData());
                     }
                  }));
      return new ResponseEntity<>(new ValidationErrorResponse(validationErrors), HttpStatus.BAD_REQUEST);
   }

   @ExceptionHandler(NewEmailValidationException.class)
   @Nonnull
   public ResponseEntity<NewEmailOrPasswordErrorResponse> handleNewEmailValidationException(final NewEmailValidationException e) {
      LOG.debug("New email validation errors occurred");
      return new ResponseEntity<>(new NewEmailOrPasswordErrorResponse(e.getReasons()), HttpStatus.BAD_REQUEST);
   }

   @ExceptionHandler(NewPasswordValidationException.class)
   @Nonnull
   public ResponseEntity<NewEmailOrPasswordErrorResponse> handleNewPasswordValidationException(final NewPasswordValidationException e) {
      LOG.debug("New password validation errors occurred");
      return new ResponseEntity<>(new NewEmailOrPasswordErrorResponse(e.getReasons()), HttpStatus.BAD_REQUEST);
   }

   @ExceptionHandler(WrongPasswordException.class)
   @Nonnull
   public ResponseEntity<ErrorResponse> handleWrongPasswordException() {
      LOG.debug("Wrong password was entered");
      return new ResponseEntity<>(
            new ErrorResponse(ErrorResponseType.WRONG_PASSWORD, "Wrong password was entered"), HttpStatus.BAD_REQUEST);
   }

   /**
    * Catch-all: anything not matched above gets 500 with a generic body, and the cause is logged
    * only on the server.
    */
   @ExceptionHandler(Throwable.class)
   @Nonnull
   public ResponseEntity<ErrorResponse> handleThrowable(final Throwable t) {
      LOG.error("some unexpected error happened: ", t);
      return createGeneralErrorResponseForException(HttpStatus.INTERNAL_SERVER_ERROR);
   }

   @Nonnull
   private ResponseEntity<ErrorResponse> createGeneralErrorResponseForException(final HttpStatus status) {
      // getReasonPhrase gives the standard phrase, so HttpStatus.NOT_FOUND becomes "Not Found";
      // the body never carries the exception's own message.
      final ErrorResponse errorResponse = new ErrorResponse(ErrorResponseType.GENERAL, status.getReasonPhrase());
      return new ResponseEntity<>(errorResponse, status);
   }
}
