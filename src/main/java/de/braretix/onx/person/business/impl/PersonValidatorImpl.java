/*
 * Validates person data (person records, account settings, name settings and registration input)
 * and returns validation errors keyed by field id, each wrapping a localized message. The generic
 * checks use reflection: FieldProcessor subclasses visit every field that carries the model's
 * Field annotation, across the whole class hierarchy. They check that restricted fields keep their
 * old value, that strings stay within configured maximum lengths, and that required fields are
 * present. Email, password and terms checks are coded explicitly and consult Settings and
 * PersonService. The length map must be injected and afterPropertiesSet must run before any length
 * check, because only the immutable copy made there is read.
 */
package de.braretix.onx.person.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.i18n.ExceptionConstants;
import com.ellebex.toro.common.shared.i18n.ExceptionMessages;
import com.ellebex.toro.common.shared.util.Verification;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.gwt.i18n.dynamic.server.I18nMessagesFactory;
import de.braretix.gwt.i18n.dynamic.shared.model.I18nMessage;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ValidationError;
import de.braretix.onx.common.shared.model.ValidationResult;
import de.braretix.onx.common.shared.property.marker.DynamicProperty;
import de.braretix.onx.common.shared.util.PasswordCheck;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonTestValidator;
import de.braretix.onx.person.business.model.RegistrationModel;
import de.braretix.onx.person.business.util.RegistrationFieldUtil;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.i18n.ProfileConstants;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.NameSettings;
import de.braretix.onx.person.shared.util.PersonUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.PostConstruct;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

public class PersonValidatorImpl implements PersonTestValidator
{
	private static final Logger LOG = LoggerFactory.getLogger(PersonValidatorImpl.class);

	/**
	 * Raw map supplied through the setter; it is read only once, in afterPropertiesSet, and never
	 * used for lookups.
	 */
	private Map<String, Integer> _fieldLengthMap;

	/**
	 * Immutable copy of the configured maximum lengths, keyed by field id. It stays null until
	 * afterPropertiesSet runs, so a length check on a string field before then would throw a
	 * NullPointerException.
	 */
	private ImmutableMap<String, Integer> _immutableFieldLengthMap;

	@Autowired
	private PersonService _personService;

	@Autowired
	private Settings _settings;

	public void setFieldLengthMap(final Map<String, Integer> fieldLengthMap)
	{
		_fieldLengthMap = fieldLengthMap;
	}

	@PostConstruct
	public void afterPropertiesSet()
	{
		// Spring's Assert throws IllegalArgumentException when the setter was never called.
		// ImmutableMap.copyOf then rejects null keys or values, and later changes to the injected
		// map do not reach the copy.
		Assert.notNull(_fieldLengthMap, "Property 'fieldLengthMap' is required.");
		_immutableFieldLengthMap = ImmutableMap.copyOf(_fieldLengthMap);
	}

	@Override
	public ImmutableMap<String, Integer> getFieldLengths()
	{
		// Returns null if afterPropertiesSet has not run yet.
		return _immutableFieldLengthMap;
	}

	/**
	 * holds the logic of collecting all fields of a given class an iterating
	 * over them.
	 */
	private abstract class FieldProcessor
	{
		/**
		 * Each anonymous processor is built for one object, so this builder collects only that
		 * object's errors. A list multimap keeps insertion order and allows several errors under
		 * one key.
		 */
		private final ImmutableListMultimap.Builder<String, ValidationError> _result = ImmutableListMultimap.builder();

		/**
		 * will be called for each encountered field.
		 */
		protected abstract void processField(Object fieldValue, String fieldId,
				Field classField);

		protected void addError(@Nonnull final String fieldId,
				@Nullable final ValidationError error,
				@Nullable final Integer listIndex)
		{
			// The check helpers return null when a value passes, so a null error simply means
			// nothing to record.
			if (error == null)
			{
				return;
			}
			// Errors for list elements get the index appended, e.g. fieldId "person.email" with
			// listIndex 2 is stored under "person.email_2".
			if (listIndex != null)
			{
				_result.put(fieldId + "_" + listIndex, error);
			}
			else
			{
				_result.put(fieldId, error);
			}
		}

		@Nonnull
		ImmutableListMultimap<String, ValidationError> processFields(
				@Nonnull final Object object)
		{
			// Fields of the runtime class come first, then those of each superclass. Fields
			// without the Field annotation are ignored entirely.
			for (final Field classField : getAllClassAndSuperClassFields(object.getClass()))
			{
				// only fields annotated with the model's Field annotation are processed
				if (classField.isAnnotationPresent(de.braretix.onx.common.shared.model.Field.class))
				{
					// Needed because model fields are usually private; without it the read below
					// would throw IllegalAccessException.
					classField.setAccessible(true);
					final de.braretix.onx.common.shared.model.Field fieldAnnotation = classField.getAnnotation(de.braretix.onx.common.shared.model.Field.class);
					Object fieldValue = null;
					try
					{
						fieldValue = classField.get(object);
					}
					catch (final IllegalArgumentException e)
					{
						LOG.error("Wrong arguments for accessing " + classField.getName());
					}
					catch (final IllegalAccessException e)
					{
						LOG.error("Could not access " + classField.getName());
					}
					// processField is still called when the read failed, with a null value, so a
					// required field that cannot be read is reported as missing. The annotation id
					// is the key used for the i18n map, the length map and the restriction check.
					processField(fieldValue, fieldAnnotation.id(), classField);
				}
			}
			return _result.build();
		}
	}

	/**
	 * checks if fields have appropriate length.
	 *
	 * @param object The "main" object containing the fields
	 * @param i18nMap contains an i18n message for each field; this message
	 *            describes the field.
	 * @param listIndex index of the element in a list; null if no list
	 *            (optional)
	 * @param messageFactory The factory to be used to create error messages
	 * @return an immutable list containing the validation errors.
	 */
	@Nonnull
	private ImmutableListMultimap<String, ValidationError> validateFieldLength(
			final Object object,
			final Map<String, I18nMessage> i18nMap,
			final Integer listIndex,
			final I18nMessagesFactory messageFactory)
	{
		// Only String values are checked; null and non-string values fail the instanceof test and
		// are skipped. A field with no configured maximum is logged and skipped, not reported.
		return new FieldProcessor()
		{
			@Override
			public void processField(final Object fieldValue,
					final String fieldId, final Field classField)
			{
				if (fieldValue instanceof String)
				{
					// May be null when createI18nMap has no entry for this id; MessageAssembler
					// then uses an empty argument.
					final I18nMessage fieldName = i18nMap.get(fieldId);
					final Integer maxLength = _immutableFieldLengthMap.get(fieldId);
					if (maxLength == null)
					{
						LOG.warn("The maximum length for field {} ({}) is empty. Skipping this field! ",
								fieldName, fieldId);
					}
					else
					{
						final ValidationError error = validateLength((String) fieldValue,
								maxLength,
								fieldName,
								messageFactory);
						addError(fieldId, error, listIndex);
					}
				}
			}
		}.processFields(object);
	}

	/**
	 * @param oldObject existing object (for comparison / the one to be
	 *            modified); null if none
	 * @param i18nMessagesFactory The factory to be used to create error messages
	 */
	@Nonnull
	private ImmutableListMultimap<String, ValidationError> validateWritableFields(
			final Object newObject,
			final Object oldObject,
			final Map<String, I18nMessage> i18nMap,
			final I18nMessagesFactory i18nMessagesFactory,
			final Integer listIndex,
			final Collection<String> restrictedFields,
			final String... additionalWildcards)
	{
		// Only fields that PersonUtil.isRestricted reports as restricted, for the given
		// restricted-field list and wildcards, are compared against the old object. All other
		// fields may change freely here.
		return new FieldProcessor()
		{
			@Override
			public void processField(final Object fieldValue,
					final String fieldId, final Field classField)
			{
				final boolean restricted = PersonUtil.isRestricted(fieldId,
						restrictedFields, additionalWildcards);
				if (restricted)
				{
					final ValidationError error = validateWritableField(oldObject,
							i18nMap.get(fieldId),
							i18nMessagesFactory,
							fieldValue,
							classField);
					addError(fieldId, error, listIndex);
				}

			}
		}.processFields(newObject);
	}

	private ValidationError validateWritableField(final Object oldObject,
			final I18nMessage fieldName,
			final I18nMessagesFactory messageFactory, final Object fieldValue,
			final Field classField)
	{
		// classField comes from the new object's class. Reading it from an old object of an
		// unrelated class throws IllegalArgumentException, which is logged and treated as no
		// error.
		try
		{
			// get old value from oldObject
			final Object oldFieldValue = oldObject == null ? null : classField.get(oldObject);
			// compare field value with old value
			if (((fieldValue != null) || (oldFieldValue == null))
					&& ((fieldValue == null) || (oldFieldValue != null))
					&& ((fieldValue == null) || fieldValue.equals(oldFieldValue)))
			{
				// Reached only when both values are null, or both are non-null and equal by the
				// new value's equals. For example, new "a" with old null fails the second clause
				// and new null with old "a" fails the first, so both produce an error. With no old
				// object, any non-null new value is an error.
				return null;
			}
			// The message names the field through its i18n label, e.g. "not allowed to save"
			// followed by that field's label.
			return new MessageAssembler<ExceptionMessages>()
			{
				@Override
				String getMessageValue(final ExceptionMessages i18nMessage,
						final String argument)
				{
					return i18nMessage.yourAreNotAllowedToSaveThis(argument);
				}
			}.assemble(messageFactory, fieldName, ExceptionMessages.class);
		}
		catch (final IllegalArgumentException e)
		{
			LOG.error("Wrong arguments for accessing " + classField.getName());
			return null;
		}
		catch (final IllegalAccessException e)
		{
			LOG.error("Could not access " + classField.getName());
			return null;
		}
	}

	/**
	 * @param messageFactory The factory to be used to create error messages
	 */
	@Nonnull
	private ImmutableListMultimap<String, ValidationError> validateMandatoryFields(
			final Object object,
			final Map<String, I18nMessage> i18nMap,
			final I18nMessagesFactory messageFactory,
			final Integer listIndex)
	{
		// Only fields whose annotation has required() set are checked. Any error is stored under
		// the field id, with the list index appended when one is given.
		return new FieldProcessor()
		{
			@Override
			public void processField(final Object fieldValue,
					final String fieldId, final Field classField)
			{
				final I18nMessage fieldName = i18nMap.get(fieldId);
				if (classField.isAnnotationPresent(de.braretix.onx.common.shared.model.Field.class))
				{
					final de.braretix.onx.common.shared.model.Field fieldAnnotation = classField.getAnnotation(de.braretix.onx.common.shared.model.Field.class);
					if (fieldAnnotation.required())
					{
						final ValidationError error = validateMandatoryField(messageFactory,
								fieldValue,
								fieldName);
						addError(fieldId, error, listIndex);
					}
				}
			}
		}.processFields(object);
	}

	private ValidationError validateMandatoryField(
			final I18nMessagesFactory messageFactory, final Object fieldValue,
			final I18nMessage fieldName)
	{
		// A null value, or a string that is empty or whitespace-only (e.g. "  "), counts as
		// missing. Non-string values are only checked for null, so an empty collection passes.
		if (fieldValue == null
				|| ((fieldValue instanceof String) && StringUtils.isBlank((String) fieldValue)))
		{
			return new MessageAssembler<ExceptionMessages>()
			{
				@Override
				String getMessageValue(final ExceptionMessages i18nMessage,
						final String argument)
				{
					return i18nMessage.isMandatory(argument);
				}
			}.assemble(messageFactory, fieldName, ExceptionMessages.class);
		}
		return null;
	}

	/**
	 * Adds <code>error</code> to the <code>result</code> map
	 */
	protected void addError(final String fieldId,
			final I18nMessage error,
			final ImmutableListMultimap.Builder<String, ValidationError> result)
	{
		// Unlike FieldProcessor.addError, this overload never skips anything: each call logs a
		// warning and records one error under the exact fieldId, with no list suffix.
		LOG.warn("Validation error: " + error);
		result.put(fieldId, new ValidationError(error));
	}

	@Nonnull
	protected Map<String, I18nMessage> createI18nMap()
	{
		// A new map and factory are built on every call. Keys must match the Field annotation ids
		// for field labels to appear in messages. "person.*" maps to the profile label and serves
		// as the key for errors about the whole object.
		final Map<String, I18nMessage> i18nMap = new HashMap<>();
		final I18nMessagesFactory i18nMessagesFactory = new I18nMessagesFactory();
		final ProfileConstants profileConstants = i18nMessagesFactory.createProxy(ProfileConstants.class);
		final BasicConstants basicConstants = i18nMessagesFactory.createProxy(BasicConstants.class);
		i18nMap.put("person.*", i18nMessagesFactory.getMessage(basicConstants.profile()));
		i18nMap.put("person.email",
				i18nMessagesFactory.getMessage(profileConstants.email()));
		i18nMap.put("person.firstname",
				i18nMessagesFactory.getMessage(profileConstants.firstName()));
		i18nMap.put("person.lastname",
				i18nMessagesFactory.getMessage(profileConstants.lastName()));
		i18nMap.put("person.new.email",
				i18nMessagesFactory.getMessage(profileConstants.newEmail()));
		i18nMap.put("person.title",
				i18nMessagesFactory.getMessage(profileConstants.title()));
		i18nMap.put("person.birthday",
				i18nMessagesFactory.getMessage(profileConstants.birthday()));
		i18nMap.put("person.password",
				i18nMessagesFactory.getMessage(basicConstants.password()));
		i18nMap.put("person.additionalTitle",
				i18nMessagesFactory.getMessage(profileConstants.additionalTitle()));
		return i18nMap;
	}

	/**
	 * @param fieldValue the value of the field.
	 * @param maxLength the maximum length.
	 * @param fieldName the name of the field.
	 * @param messageFactory The factory to be used to create error messages
	 */
	@CheckForNull
	private ValidationError validateLength(final String fieldValue,
			final int maxLength, final I18nMessage fieldName,
			final I18nMessagesFactory messageFactory)
	{
		// A null string passes. With maxLength 50, a 50-character value passes and a 51-character
		// value fails.
		if ((fieldValue != null) && (fieldValue.length() > maxLength))
		{
			return new MessageAssembler<ExceptionMessages>()
			{
				@Override
				String getMessageValue(final ExceptionMessages i18nMessage,
						final String argument)
				{
					// The limit is passed as text, as the second message argument after the field
					// label.
					return i18nMessage.exceedingLength(argument, String.valueOf(maxLength));
				}
			}.assemble(messageFactory, fieldName, ExceptionMessages.class);
		}
		return null;
	}

	/**
	 * assembles messages by first determining the {@link I18nMessage} of the
	 * field to be replaced as the argument and then creating the
	 * {@link I18nMessage} of the whole message.
	 */
	private abstract static class MessageAssembler<T extends DynamicProperty>
	{
		/**
		 * Creates a proxy for the message interface, turns the field label into a message
		 * argument, lets the subclass pick the message method, and wraps the resulting message in
		 * a ValidationError.
		 */
		ValidationError assemble(final I18nMessagesFactory messageFactory,
				final I18nMessage fieldName, final Class<T> messageInterface)
		{
			final T exceptionMsgs = messageFactory.createProxy(messageInterface);
			return new ValidationError(messageFactory.getMessage(getMessageValue(exceptionMsgs,
					getMessageArgument(messageFactory, fieldName))));
		}

		private String getMessageArgument(
				final I18nMessagesFactory messageFactory,
				final I18nMessage fieldName)
		{
			// A missing field label yields an empty argument instead of a failure, so messages
			// still build for fields absent from the i18n map.
			if (fieldName != null)
			{
				return messageFactory.messageAsArgument(fieldName);
			}
			else
			{
				return "";
			}
		}

		abstract String getMessageValue(T i18nMessage, String argument);
	}

	@Nonnull
	private static ImmutableList<Field> getAllClassAndSuperClassFields(
			@Nullable final Class<?> clazz)
	{
		final ImmutableList.Builder<Field> result = ImmutableList.builder();
		// The loop climbs to Object inclusive, and a null class gives an empty list. Within one
		// class, the order follows getDeclaredFields, which promises no particular order.
		for (Class<?> clz = clazz; clz != null; clz = clz.getSuperclass())
		{
			result.add(clz.getDeclaredFields());
		}
		return result.build();
	}

	/**
	 * Checks every context-relevant field and fills a list that contains all
	 * errors found.
	 */
	@Override
	public Map<String, Collection<ValidationError>> validate(
			final DBPerson newPerson,
			final DBPerson oldPerson)
	{
		final String[] wildCards = { "person.*" };
		final String generalFieldId = "person.*";
		// fill relationship between fields and visible text
		final Map<String, I18nMessage> i18nMap = createI18nMap();

		// A person counts as new when there is no old person; the generic validate then skips all
		// restriction checks.
		return validate(newPerson,
				oldPerson,
				null, // listIndex
				i18nMap,
				new I18nMessagesFactory(),
				generalFieldId,
				oldPerson == null, // isNewPerson
				wildCards).asMap();
	}

	@Override
	public ImmutableListMultimap<String, ValidationError> validate(
			final DBAccountSettings newSettings,
			final DBAccountSettings oldSettings)
	{
		final String[] wildCards = { "person.*" };
		final String generalFieldId = "person.*";
		// fill relationship between fields and visible text
		final Map<String, I18nMessage> i18nMap = createI18nMap();
		final ImmutableListMultimap.Builder<String, ValidationError> result = ImmutableListMultimap.builder();
		// Explicit password and email checks come first, then the generic checks. isNewPerson is
		// always false here, so restriction checks always run against oldSettings.
		result.putAll(validate(newSettings, i18nMap));
		result.putAll(validate(newSettings,
				oldSettings,
				null, // listIndex
				i18nMap,
				new I18nMessagesFactory(),
				generalFieldId,
				false, // isNewPerson
				wildCards));
		return result.build();
	}

	@Override
	public Map<String, Collection<ValidationError>> validate(
			final PersonId userId,
			final NameSettings newSettings,
			final NameSettings oldSettings)
	{
		final Map<String, I18nMessage> i18nMap = createI18nMap();
		final ImmutableListMultimap.Builder<String, ValidationError> result = ImmutableListMultimap.builder();
		// A single "person.*" wildcard is passed as the varargs array, and "person.*" is also the
		// key for an error about the whole object.
		result.putAll(validate(newSettings,
				oldSettings,
				null, // listIndex
				i18nMap,
				new I18nMessagesFactory(),
				"person.*", // generalFieldId
				false, // isNewPerson
				"person.*"));
		return result.build()
				.asMap();
	}

	@Nonnull
	private ImmutableListMultimap<String, ValidationError> validate(
			final DBAccountSettings newSettings,
			final Map<String, I18nMessage> i18nMap)
	{
		final ImmutableListMultimap.Builder<String, ValidationError> result = ImmutableListMultimap.builder();
		final I18nMessagesFactory messageFactory = new I18nMessagesFactory();
		final ExceptionMessages exceptionMsgs = messageFactory.createProxy(ExceptionMessages.class);
		final ExceptionConstants exceptionConstants = messageFactory.createProxy(ExceptionConstants.class);
		// The password is checked only when a new one was submitted; a null new password means no
		// change was requested.
		final String newPassword = newSettings.getNewPassword();
		if (newPassword != null)
		{
			final com.ellebex.toro.common.shared.i18n.BasicConstants basicConstants = messageFactory.createProxy(com.ellebex.toro.common.shared.i18n.BasicConstants.class);
			validatePassword(newPassword, messageFactory, basicConstants, result);
		}
		final String newmail = newSettings.getNewmail();
		if (newmail != null)
		{
			// The format check and the pattern check are independent, so both errors can be
			// reported for the same address.
			if (!Verification.verifyEmail(newmail))
			{
				addError("person.new.email", messageFactory.getMessage(exceptionMsgs.isInvalid(messageFactory.messageAsArgument(i18nMap.get("person.new.email")))), result);
			}
			if (!_settings.getEmailPatternRegEx()
					.matcher(newmail)
					.matches())
			{
				addError("person.new.email", messageFactory.getMessage(exceptionMsgs.illegalEmailShort(_settings.getEmailPattern())), result);
			}
			final DBPerson dbPerson = _personService.getPersonByIdNotNull(newSettings.getPersonId());
			// The duplicate lookup runs only when the address differs from both the person's
			// current email and pending new mail. Submitting one's own address again is therefore
			// never reported as a duplicate.
			if (!StringUtils.equals(dbPerson.getEmail(), newmail)
					&& !StringUtils.equals(dbPerson.getNewmail(), newmail))
			{
				final DBPerson dup = _personService.getPersonByEmailOrNewmail(newmail);
				if (dup != null)
				{
					addError("person.new.email", messageFactory.getMessage(exceptionConstants.duplicateEmail()), result);
				}
			}
		}
		return result.build();
	}

	private <T> ImmutableListMultimap<String, ValidationError> validate(
			@Nonnull final T newObject, @Nullable final T oldObject,
			@Nullable final Integer listIndex,
			final Map<String, I18nMessage> i18nMap,
			final I18nMessagesFactory i18nMessageFactory,
			final String generalFieldId,
			final boolean isNewPerson,
			final String... wildCards)
	{
		// Check order is restriction, then length, then mandatory fields. Errors from every stage
		// are combined, except for the early return below.
		final ImmutableListMultimap.Builder<String, ValidationError> result = ImmutableListMultimap.builder();
		if (!isNewPerson)
		{
			// additional check if person is allowed to be modified in any case
			final Collection<String> restrictedFields = _settings.getModificationRestrictedPersonFields();
			// For an existing object with no old version, PersonUtil.isRestricted is asked with a
			// null field id about the given wildcards. If it reports a restriction, a single error
			// under generalFieldId is returned and the length and mandatory checks do not run.
			if ((oldObject == null) && (newObject != null)
					&& PersonUtil.isRestricted(null, restrictedFields, wildCards))
			{
				final ExceptionMessages exceptionMsgs = i18nMessageFactory.createProxy(ExceptionMessages.class);
				final I18nMessage errorMsg = i18nMessageFactory.getMessage(exceptionMsgs.yourAreNotAllowedToSaveThis(i18nMessageFactory.messageAsArgument(i18nMap.get(generalFieldId))));
				return ImmutableListMultimap.of(generalFieldId, new ValidationError(errorMsg));
			}
			// check that restricted fields were not changed
			result.putAll(validateWritableFields(newObject,
					oldObject,
					i18nMap,
					i18nMessageFactory,
					listIndex,
					restrictedFields,
					wildCards));
		}
		// second: validate lengths
		result.putAll(validateFieldLength(newObject,
				i18nMap,
				null, // listIndex
				i18nMessageFactory));
		// next: validate mandatory fields
		result.putAll(validateMandatoryFields(newObject,
				i18nMap,
				i18nMessageFactory,
				listIndex));
		return result.build();
	}

	@Override
	public boolean accountExists(final String email)
	{
		// Returns false without a lookup when StringUtil.isBlank reports the address blank.
		// Otherwise an account matches on either its email or its pending new mail.
		if (StringUtil.isBlank(email))
		{
			return false;
		}
		return _personService.getPersonByEmailOrNewmail(email) != null;
	}

	@Override
	public ImmutableListMultimap<String, ValidationError> validateStaticRegistrationFields(
			final RegistrationModel registrationModel)
	{
		final String[] wildCards = { "person.*" };
		final String generalFieldId = "person.*";
		// fill relationship between fields and visible text
		final Map<String, I18nMessage> i18nMap = createI18nMap();
		final I18nMessagesFactory messageFactory = new I18nMessagesFactory();
		final ImmutableListMultimap.Builder<String, ValidationError> result = ImmutableListMultimap.builder();

		// Explicit email, password and terms checks run first. The generic pass then runs with
		// isNewPerson true, so restriction checks are skipped and only length and mandatory rules
		// apply.
		result.putAll(validateEmailPasswordAndTerms(registrationModel,
				messageFactory,
				i18nMap));

		// validate all other fields except email and password
		result.putAll(validate(registrationModel,
				null,
				null,
				i18nMap,
				new I18nMessagesFactory(),
				generalFieldId,
				true, // isNewPerson
				wildCards));
		return result.build();
	}

	@Override
	public ImmutableListMultimap<String, ValidationError> validateEmailAndPasswordOnly(
			final RegistrationModel registrationModel)
	{
		// fill relationship between fields and visible text
		final Map<String, I18nMessage> i18nMap = createI18nMap();
		final I18nMessagesFactory messageFactory = new I18nMessagesFactory();
		final ExceptionConstants exceptionConstants = messageFactory.createProxy(ExceptionConstants.class);
		final ExceptionMessages exceptionMsgs = messageFactory.createProxy(ExceptionMessages.class);
		final com.ellebex.toro.common.shared.i18n.BasicConstants basicConstants = messageFactory.createProxy(com.ellebex.toro.common.shared.i18n.BasicConstants.class);
		final ImmutableListMultimap.Builder<String, ValidationError> result = ImmutableListMultimap.builder();

		// check email
		final String email = registrationModel.getEmail();
		// The address is trimmed and lowercased before checking. A null email produces no email
		// error here, while the password below is always checked, even when null.
		if (email != null)
		{
			validateRegistrationEmail(email.trim()
					.toLowerCase(),
					messageFactory,
					i18nMap,
					exceptionMsgs,
					exceptionConstants,
					result);
		}

		// check password
		validatePassword(registrationModel.getPassword(),
				messageFactory,
				basicConstants,
				result);
		return result.build();
	}

	@Nonnull
	private ImmutableListMultimap<String, ValidationError> validateEmailPasswordAndTerms(
			@Nonnull final RegistrationModel registration,
			@Nonnull final I18nMessagesFactory messageFactory,
			@Nonnull final Map<String, I18nMessage> i18nMap)
	{
		final ImmutableListMultimap.Builder<String, ValidationError> result = ImmutableListMultimap.builder();
		final ExceptionMessages exceptionMsgs = messageFactory.createProxy(ExceptionMessages.class);
		final ExceptionConstants exceptionConstants = messageFactory.createProxy(ExceptionConstants.class);
		final com.ellebex.toro.common.shared.i18n.BasicConstants basicConstants = messageFactory.createProxy(com.ellebex.toro.common.shared.i18n.BasicConstants.class);

		// check email
		final String email = registration.getEmail();
		// Same email and password handling as validateEmailAndPasswordOnly, plus the two terms
		// checks below.
		if (email != null)
		{
			validateRegistrationEmail(email.trim()
					.toLowerCase(),
					messageFactory,
					i18nMap,
					exceptionMsgs,
					exceptionConstants,
					result);
		}

		// check password
		validatePassword(registration.getPassword(),
				messageFactory,
				basicConstants,
				result);

		// check for acceptance of terms
		if (!registration.isTermsAccepted()
				&& _settings.isTermsAcceptanceRequired())
		{
			addError("person.terms",
					messageFactory.getMessage(exceptionConstants.termsAcceptanceRequired()),
					result);
		}

		// check for acceptance of additional terms
		if (_settings.isAdditionalTermsAcceptanceRequired()
				&& !registration.isAdditionalTermsAccepted())
		{
			addError("person.additionalTerms",
					messageFactory.getMessage(exceptionConstants.additionalTermsAcceptanceRequired()),
					result);
		}
		return result.build();
	}

	/**
	 * checks if the email address is valid.
	 */
	private void validateRegistrationEmail(@Nonnull final String email,
			@Nonnull final I18nMessagesFactory messageFactory,
			@Nonnull final Map<String, I18nMessage> i18nMap,
			@Nonnull final ExceptionMessages exceptionMsgs,
			@Nonnull final ExceptionConstants exceptionConstants,
			@Nonnull final ImmutableListMultimap.Builder<String, ValidationError> result)
	{
		// This if/else chain records at most one email error per call. Format is checked first,
		// the account lookup runs only for well-formed addresses, and the registration pattern is
		// checked only when no account exists and a pattern is configured.
		if (!Verification.verifyEmail(email))
		{
			addError("person.email", messageFactory.getMessage(exceptionMsgs.isInvalid(messageFactory.messageAsArgument(i18nMap.get("person.email")))), result);
		}
		else if (accountExists(email))
		{
			addError("person.email", messageFactory.getMessage(exceptionConstants.accountAlreadyExists()), result);
		}
		// check for valid email pattern
		else
		{
			final Pattern emailPattern = _settings.getRegisterEmailPatternRegEx();
			if ((emailPattern != null) && !emailPattern.matcher(email)
					.matches())
			{
				final String emailFormat = _settings.getRegisterEmailPattern();
				addError("person.email", messageFactory.getMessage(exceptionMsgs.illegalEmailShort(emailFormat)), result);
			}
		}
	}

	@Override
	public List<ValidationResult> validatePassword(final String password)
	{
		final ImmutableListMultimap.Builder<String, ValidationError> errorsBuilder = ImmutableListMultimap.builder();
		final I18nMessagesFactory messageFactory = new I18nMessagesFactory();
		final com.ellebex.toro.common.shared.i18n.BasicConstants basicConstants = messageFactory.createProxy(com.ellebex.toro.common.shared.i18n.BasicConstants.class);

		final List<ValidationResult> result = new ArrayList<>();
		// The checklist starts with all three rules in ERROR state; each rule that produced no
		// error is switched to OK below. The general insecure message is not part of the list.
		result.add(new ValidationResult(messageFactory.getMessage(basicConstants.passwdTooShort()), ValidationResult.Status.ERROR));
		result.add(new ValidationResult(messageFactory.getMessage(basicConstants.passwdNoLetter()), ValidationResult.Status.ERROR));
		result.add(new ValidationResult(messageFactory.getMessage(basicConstants.passwdOnlyLetters()), ValidationResult.Status.ERROR));
		// Errors land in a separate builder, used only to find which of the three rules failed.
		validatePassword(password, messageFactory, basicConstants, errorsBuilder);

		final ImmutableListMultimap<String, ValidationError> errors = errorsBuilder.build();

		final Collection<ValidationError> passwordErrors = errors.get("person.password");
		for (final ValidationResult r : result) {
			boolean contains = false;
			if( passwordErrors != null){
				for (final Iterator<ValidationError> iterator = passwordErrors.iterator(); iterator.hasNext() && !contains;) {
					ValidationError error = iterator.next();
					// Messages are matched by key rather than by text. For example, a password
					// failing only the length rule leaves the too-short entry as ERROR and sets
					// the other two to OK.
					if(error.getMessage().getKey().equals(r.getMessage().getKey())) {
						contains = true;
					}
				}
			}
			if(!contains){
				r.setStatus(ValidationResult.Status.OK);
			}
		}

		return result;
	}

	/**
	 * validates the password.
	 */
	private void validatePassword(final String password,
			final I18nMessagesFactory messageFactory,
			final com.ellebex.toro.common.shared.i18n.BasicConstants basicConstants,
			final ImmutableListMultimap.Builder<String, ValidationError> result)
	{
		// A password accepted by PasswordCheck.isSecure produces no errors, whatever the
		// individual checks would say. Otherwise the general insecure error is added first,
		// followed by one error for each failing rule, all under "person.password".
		if (!PasswordCheck.isSecure(password))
		{
			addError("person.password", messageFactory.getMessage(basicConstants.passwdInsecure()), result);
			if (!PasswordCheck.checkLength(password))
			{
				addError("person.password", messageFactory.getMessage(basicConstants.passwdTooShort()), result);
			}
			if (!PasswordCheck.checkAlpha(password))
			{
				addError("person.password", messageFactory.getMessage(basicConstants.passwdNoLetter()), result);
			}
			if (!PasswordCheck.checkAdditionalChar(password))
			{
				addError("person.password", messageFactory.getMessage(basicConstants.passwdOnlyLetters()), result);
			}
		}
	}

	@Override
	public ImmutableList<String> getRegistrationFields()
	{
		// Static required fields come first, then the configured fields, minus any hidden field;
		// the hidden set can also drop required fields. Duplicates are kept: required [a,b],
		// configured [b,c] and hidden [c] give [a,b,b].
		final ImmutableSet<String> hiddenFields = _settings.getHiddenPersonFields();
		return FluentIterable.from(RegistrationFieldUtil.REQUIRED_STATIC_FIELDS)
				.append(_settings.getConfiguredRegisterPersonFields())
				.filter(Predicates.not(Predicates.in(hiddenFields)))
				.toList();
	}

	protected PersonService getPersonService()
	{
		// Gives subclasses access to the injected PersonService.
		return _personService;
	}

}
