package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.FluentIterable;

import de.braretix.onx.common.shared.model.ValidationError;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Collection;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A class containing static methods for validation text handling, e.g. retrieving the right error message for a specific field.
 */
@ParametersAreNonnullByDefault
public class ValidationTextUtil {

	/**
	 * Turns each error's message key into its localized text through I18nMediator.
	 */
	private static final Function<ValidationError, String> ERROR_MESSAGE_RESOLVER = new NullPermeableFunction<ValidationError, String>() {
		@Override
      protected String applySafe(final ValidationError input) {
			return I18nMediator.resolveMessage(input.getMessage());
		}
	};

	/**
	 * Returns the error messages a the given error map according to the given field id.
	 * 
	 * @param validationErrorMap
	 *           the error map
	 * @param fieldId
	 *           the field identifier
	 * @return the error messages or an empty string if the given field id is not contained in the map
	 */
	@Nonnull
	public static String getErrorMessagesForFieldId(final Map<String, Collection<ValidationError>> validationErrorMap, @Nullable final String fieldId) {
		// A field id missing from the map gives an empty string. Several errors are joined one per
		// line, e.g. two errors give "first\nsecond".
		final Collection<ValidationError> errors = validationErrorMap.get(fieldId);
		return errors != null ? FluentIterable.from(errors).transform(ERROR_MESSAGE_RESOLVER).join(Joiner.on("\n")) : "";
	}
}
