package de.braretix.onx.profile.model;

import javax.annotation.Nonnull;

/**
 * The reasons a profile attribute, a profile image or the attribute configuration is rejected.
 */
public enum ProfileValidationErrorCode {
    /**
     * getCode sends the constant names to clients, so renaming any constant changes the codes
     * clients receive. Keep every name as it stands.
     */
    NAME_REQUIRED,
    NAME_INVALID,
    ROLE_INVALID,
    SECTION_NAME_IN_USE,
    SECTION_NEEDS_ATTRIBUTES,
    SECTION_NOT_EXISTS,
    ATTRIBUTE_NAME_IN_USE,
    ATTRIBUTE_NOT_EXISTS,
    ATTRIBUTE_MUST_BE_READONLY,
    ATTRIBUTE_MUST_NOT_BE_SEARCHABLE,
    VALUES_CONFIG_NOT_ALLOWED,
    VALUES_CONFIG_REQUIRED,
    DUPLICATED_DEFINITON_OF_VALUES,
    DUPLICATED_DEFINITON_OF_PERIOD_ATTRIBUTE,
    CHRONOLOGY_PERIOD_NEEDS_TO_BE_REQUIRED,
    MAX_LENGTH_CONFIG_INVALID,
    MAX_LENGTH_CONFIG_NOT_ALLOWED,
    READONLY_REQUIRED_ATTRIBUTE_NOT_ALLOWED,
    MULTI_VALUES_NOT_ALLOWED,
    TOO_MANY_SECTION_BLOCKS,
    EMPTY_BLOCK_NOT_ALLOWED,
    VALUE_REQUIRED,
    VALUE_INVALID,
    VALUE_TOO_LONG,
    FROM_DATE_AFTER_TO_DATE,
    IMAGE_TYPE_INVALID,
    IMAGE_SIZE_TOO_LARGE,
    IMAGE_DIMESIONS_TOO_LARGE;

    /**
     * @return the code as clients receive it
     */
    @Nonnull
    public String getCode() {
        // The code is exactly the constant name, for example "VALUE_TOO_LONG".
        return name();
    }
}
