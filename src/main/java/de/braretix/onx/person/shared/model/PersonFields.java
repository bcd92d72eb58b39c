/*
 * Holds string field ids under the "person" prefix, which Field annotations such as those in
 * DBAccountSettings refer to, plus one parameter name that lacks that prefix. The private
 * constructor blocks instantiation. One static method returns a constant, and the other builds the
 * id of a dynamic profile attribute from a name and a section version.
 */
package de.braretix.onx.person.shared.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class PersonFields {

	private PersonFields() {
		// constants only
	}

	public static final String FIELD_PERSON_PREFIX = "person";
	/**
	 * Unlike the dynamic prefix, this one has no trailing dot; FIELD_ID_SETTINGS_KEY and
	 * FIELD_ID_SETTINGS_VALUE are this prefix followed by ".key" and ".value".
	 */
	public static final String FIELD_PERSON_SETTINGS_PREFIX = "person.settings";
	/** Prefix for ProfileAttribute fields */
	public static final String FIELD_PERSON_DYNAMIC_ATTRIBUTES_PREFIX =
			"person.dynamic.";
	public static final String FIELD_ID_LANGUAGE = "person.language";
	/** used for bean validation at backend if there should be checks for everything */
	public static final String FIELDS_PERSON = "person.*";
	public static final String FIELD_ID_EMAIL = "person.email";
	public static final String FIELD_ID_FIRSTNAME = "person.firstname";
	public static final String FIELD_ID_LASTNAME = "person.lastname";
	/**
	 * Shares only "person." with FIELD_ID_EMAIL, so a match on the prefix "person.email" does not
	 * catch this id.
	 */
	public static final String FIELD_ID_NEW_EMAIL = "person.new.email";
	public static final String FIELD_ID_PASSWORD = "person.password";

	public static final String FIELD_ID_BIRTHDAY = "person.birthday";
	public static final String FIELD_ID_BIRTHDAY_GERMAN = "person.birthdayGerman";
	public static final String FIELD_ID_BIRTHDAY_VISIBILITY =
			"person.birthdayVisibility";

	public static final String FIELD_ID_TIMEZONE = "person.timezone";
	public static final String FIELD_ID_ACTIVE = "person.active";
	public static final String FIELD_ID_BLOCKED = "person.blocked";
	public static final String FIELD_ID_TITLE = "person.title";
	public static final String FIELD_ID_ADDITIONAL_TITLE = "person.additionalTitle";
	public static final String FIELD_ID_TERMS = "person.terms";
	public static final String FIELD_ID_ADDITIONAL_TERMS = "person.additionalTerms";
	public static final String FIELD_ID_USER_GROUP_MEMBERSHIPS =
			"person.userGroupMemberships";
	public static final String FIELD_ID_REMOVED_USER_GROUP_MEMBERSHIPS =
			"person.removedUserGroupMemberships";
	public static final String FIELD_ID_TENANT_ID = "person.tenantId";
	public static final String FIELD_ID_SETTINGS_KEY = "person.settings.key";
	/**
	 * Field id for the settings value, distinct from FIELD_ID_SETTINGS_KEY.
	 */
	public static final String FIELD_ID_SETTINGS_VALUE = "person.settings.value";

	/**
	 * Not a field id and without the "person" prefix, so checks against the person prefixes will
	 * not match it.
	 */
	public static final String FIELD_PARAMETER_MULTI_VALUE_SEPARATOR = "multiValueSeparator";

	/**
	 * Returns the same constant as FIELD_ID_NEW_EMAIL, for callers that need a method rather than
	 * a field reference.
	 */
	@Nonnull
	public static String getFieldIdNewEmail() {
		return FIELD_ID_NEW_EMAIL;
	}

	/**
	 * The prefix already ends in a dot, so only '_' is added before the version; attributeName
	 * "skills" with sectionVersion 3 gives "person.dynamic.skills_3", and version -1 gives
	 * "person.dynamic.skills_-1", because the int is appended with no range check.
	 */
	@Nonnull
	public static String getDynamicAttributeFieldId(final String attributeName, final int sectionVersion) {
		return FIELD_PERSON_DYNAMIC_ATTRIBUTES_PREFIX + attributeName + '_' + sectionVersion;
	}


}
