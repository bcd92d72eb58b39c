/*
 * Holds one profile attribute's settings as Jackson reads them from JSON, with only type and name
 * marked required. The optional settings stay null when a key is absent, and the NON_NULL getters
 * leave those nulls out again when the object is serialized. As a result "not configured" stays
 * distinct from an explicit false or empty value. Callers that need a plain flag map null
 * themselves, as the badge helper does for visibleOnBadge.
 */
package de.braretix.onx.profile.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.BooleanUtils;

@ParametersAreNonnullByDefault
public class ProfileAttributeConfiguration
{
    private final ProfileAttributeType _type;
    private final String _name;
    /**
     * Boxed so that null can mean the key was not set, which is different from false; the other
     * Boolean fields follow the same rule.
     */
    private final Boolean _readOnly;
    private final Boolean _required;
    private final Boolean _visibleOnBadge;
    /**
     * A search type rather than a flag; null when the JSON has no "searchable" key.
     */
    private final ProfileAttributeSearchType _searchable;
    private final Boolean _clickable;
    private final Boolean _multiple;
    private final Boolean _phoneNumber;
    /**
     * Keeps the order of the JSON array; null when "values" is absent, which is not the same as an
     * empty list.
     */
    private final ImmutableList<String> _values;
    private final ImmutableSet<String> _visibleFor;
    private final ImmutableSet<String> _availableFor;
    /**
     * No range check happens anywhere here, so zero or negative numbers are stored and returned
     * unchanged.
     */
    private final Integer _maxLength;

    /**
     * Values are stored exactly as passed, with no copying, defaulting or validation, so this code
     * itself does not reject a null type or name.
     */
    public ProfileAttributeConfiguration(
        @JsonProperty(value = "type", required = true) final ProfileAttributeType type,
        @JsonProperty(value = "name", required = true) final String name,
        @JsonProperty(value = "readOnly", required = false) @Nullable final Boolean readOnly,
        @JsonProperty(value = "required", required = false) @Nullable final Boolean required,
        @JsonProperty(value = "visibleOnBadge", required = false) @Nullable final Boolean visibleOnBadge,
        @JsonProperty(value = "searchable", required = false) @Nullable final ProfileAttributeSearchType searchable,
        @JsonProperty(value = "clickable", required = false) @Nullable final Boolean clickable,
        @JsonProperty(value = "multiple", required = false) @Nullable final Boolean multiple,
        @JsonProperty(value = "phoneNumber", required = false) @Nullable final Boolean phoneNumber,
        @JsonProperty(value = "values", required = false) @Nullable final ImmutableList<String> values,
        @JsonProperty(value = "maxLength", required = false) @Nullable final Integer maxLength,
        @JsonProperty(value = "visibleFor", required = false) @Nullable final ImmutableSet<String> visibleFor,
        @JsonProperty(value = "availableFor", required = false) @Nullable final ImmutableSet<String> availableFor)
    {
        _type = type;
        _name = name;
        _readOnly = readOnly;
        _required = required;
        _visibleOnBadge = visibleOnBadge;
        _searchable = searchable;
        _clickable = clickable;
        _multiple = multiple;
        _phoneNumber = phoneNumber;
        _values = values;
        _maxLength = maxLength;
        _visibleFor = visibleFor;
        _availableFor = availableFor;
    }

    @Nonnull
    public ProfileAttributeType getType()
    {
        return _type;
    }

    @Nonnull
    public String getName()
    {
        return _name;
    }

    /**
     * NON_NULL makes serialization skip this property when it was never set, instead of writing it
     * as null.
     */
    @CheckForNull
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Boolean isReadOnly()
    {
        return _readOnly;
    }

    @CheckForNull
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Boolean isRequired()
    {
        return _required;
    }

    @CheckForNull
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Boolean isVisibleOnBadge()
    {
        return _visibleOnBadge;
    }

    /**
     * Only Boolean.TRUE gives true; both null and false give false. JsonIgnore keeps this derived
     * value out of the JSON so it does not appear beside visibleOnBadge.
     */
    @JsonIgnore
    public boolean isVisibleOnBadgeNullSafe()
    {
        return BooleanUtils.isTrue(isVisibleOnBadge());
    }

    @CheckForNull
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public ProfileAttributeSearchType getSearchable()
    {
        return _searchable;
    }

    @CheckForNull
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Boolean isClickable()
    {
        return _clickable;
    }

    @CheckForNull
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Boolean isMultiple()
    {
        return _multiple;
    }

    @CheckForNull
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Boolean isPhoneNumber()
    {
        return _phoneNumber;
    }

    @CheckForNull
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public ImmutableList<String> getValues()
    {
        return _values;
    }

    @CheckForNull
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public ImmutableSet<String> getVisibleFor() {
        return _visibleFor;
    }

    @CheckForNull
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public ImmutableSet<String> getAvailableFor() {
        return _availableFor;
    }

    @CheckForNull
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Integer getMaxLength()
    {
        return _maxLength;
    }

    /**
     * Includes most fields, but required and phoneNumber are not part of the output.
     */
    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
            .add("type", _type)
            .add("name", _name)
            .add("readOnly", _readOnly)
            .add("visibleOnBadge", _visibleOnBadge)
            .add("searchable", _searchable)
            .add("clickable", _clickable)
            .add("multiple", _multiple)
            .add("values", _values)
            .add("maxLength", _maxLength)
            .add("visibleFor", _visibleFor)
            .add("availableFor", _availableFor)
            .toString();
    }
}
