/*
 * Writes JSON with the configured prefix, except for types marked with the nested annotation,
 * which are written without it. setJsonPrefix keeps the prefix in a field as well as on the base
 * converter. Before writing a marked object the prefix is switched off on the base converter, and
 * after each write it is set again from that field.
 */
package de.braretix.connect.api.common;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

public class JsonPrefixMessageConverter extends MappingJackson2HttpMessageConverter {

	private String _jsonPrefix;

	@Override
	protected void writeInternal(final Object object, final HttpOutputMessage outputMessage)
			throws HttpMessageNotWritableException, IOException {

		// findAnnotation also searches superclasses and interfaces, so subclasses of a marked type
		// are written without the prefix too.
		IgnorePrefixMessageConverter annotation =
				AnnotationUtils.findAnnotation(object.getClass(), IgnorePrefixMessageConverter.class);

		if (annotation != null && annotation.ignore()) {
			super.setPrefixJson(false);
		}
		super.writeInternal(object, outputMessage);

		super.setJsonPrefix(_jsonPrefix);
	}

	@Override
	public void setJsonPrefix(final String jsonPrefix) {
		_jsonPrefix = jsonPrefix;
		super.setJsonPrefix(jsonPrefix);
	}

	@Target(ElementType.TYPE)
	@Retention(RetentionPolicy.RUNTIME)
	public static @interface IgnorePrefixMessageConverter
	{
		/**
		 * Defaults to true, so a bare annotation switches the prefix off; ignore = false leaves it
		 * on.
		 */
		public boolean ignore() default true;
	}
}
