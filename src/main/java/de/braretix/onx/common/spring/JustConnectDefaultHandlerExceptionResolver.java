/*
 * Spring MVC controller advice that catches what controllers in the de.braretix.onx packages
 * throw. An Exception whose class carries a ResponseStatus annotation is rethrown, and any other
 * Exception is logged and answered with an empty 500 response. An Error is logged and then
 * rethrown.
 */
package de.braretix.onx.common.spring;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * This only covers controllers under the de.braretix.onx package.
 */
@ControllerAdvice(basePackages = {"de.braretix.onx"})
@ParametersAreNonnullByDefault
public class JustConnectDefaultHandlerExceptionResolver {

	private static final Logger LOG = LoggerFactory.getLogger(JustConnectDefaultHandlerExceptionResolver.class);

	@Nonnull
	@ExceptionHandler
	public ResponseEntity<Object> handleException(final Exception e) throws Exception {
		// If there's an annotation - someone explicitely declared up how to handle this exception
		if (AnnotationUtils.findAnnotation(e.getClass(), ResponseStatus.class) != null) {
			// Rethrowing keeps this handler from turning the exception into a generic 500;
			// findAnnotation also looks at superclasses of the exception class.
			throw e;
		}
		LOG.error("An exception occured in a controller in de.braretix.onx", e);
		return new ResponseEntity<Object>(HttpStatus.INTERNAL_SERVER_ERROR);
	}

	@Nonnull
	@ExceptionHandler
	public ResponseEntity<Object> handleError(final Error e) throws Exception {
		LOG.error("An error occured in a controller in de.braretix.onx", e);
		// an error represents a JVM malfunction!
		throw e;
	}
}
