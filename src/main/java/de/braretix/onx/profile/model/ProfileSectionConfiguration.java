/*
 * Describes one profile section as read from and written to JSON by Jackson: type, name and
 * attributes are required properties, while the role sets and the multiple flag are optional.
 * Missing role sets stay null and are left out when the configuration is written back. The
 * multiple flag is always written as a plain boolean.
 */
package de.braretix.onx.profile.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The configuration of one profile section: its attributes, for which roles it is visible and
 * editable ("availableFor"), and whether it may hold several blocks. Null role sets mean no
 * restriction.
 */
@ParametersAreNonnullByDefault
public class ProfileSectionConfiguration {

    private final ProfileSectionType _type;
    private final String _name;
    private final ImmutableList<ProfileAttributeConfiguration> _attributes;
    private final ImmutableSet<String> _visibleFor;
    private final ImmutableSet<String> _availableFor;
    /**
     * Kept as a Boolean so that an unset flag stays distinct from false in toString; isMultiple
     * reduces it to a boolean.
     */
    private final Boolean _multiple;

    @JsonCreator
    public ProfileSectionConfiguration(
            @JsonProperty(value = "type", required = true) final ProfileSectionType type,
            @JsonProperty(value = "name", required = true) final String name,
            @JsonProperty(value = "attributes", required = true) final ImmutableList<ProfileAttributeConfiguration> attributes,
            @JsonProperty(value = "visibleFor", required = false) @Nullable final ImmutableSet<String> visibleFor,
            @JsonProperty(value = "availableFor", required = false) @Nullable final ImmutableSet<String> availableFor,
            @JsonProperty(value = "multiple", required = false) @Nullable final Boolean multiple) {
        _type = type;
        _name = name;
        // A JSON null for attributes becomes an empty list, so getAttributes never returns null
        // and loops over a section's attributes need no null check.
        _attributes = attributes != null ? attributes : ImmutableList.of();
        _visibleFor = visibleFor;
        _availableFor = availableFor;
        _multiple = multiple;
    }

    @Nonnull
    public ProfileSectionType getType() {
        return _type;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    @Nonnull
    public ImmutableList<ProfileAttributeConfiguration> getAttributes() {
        return _attributes;
    }

    /**
     * NON_NULL omits the property when the set is null, so written JSON keeps "no restriction" as
     * an absent field, which the constructor reads back as optional.
     */
    @CheckForNull
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public ImmutableSet<String> getVisibleFor() {
        return _visibleFor;
    }

    /**
     * As with visibleFor, a null role set is left out of the written JSON rather than written as
     * null.
     */
    @CheckForNull
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public ImmutableSet<String> getAvailableFor() {
        return _availableFor;
    }

    /**
     * @return true if the section may hold several blocks; an unset flag counts as false
     */
    @JsonProperty("multiple")
    public boolean isMultiple() {
        // Boolean.TRUE.equals turns both null and false into false. Because this getter carries
        // the JSON property, a configuration read without "multiple" is written back with false.
        return Boolean.TRUE.equals(_multiple);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("type", _type)
                .add("name", _name)
                .add("attributes", _attributes)
                .add("visibleFor", _visibleFor)
                .add("availableFor", _availableFor)
                .add("multiple", _multiple)
                .toString();
    }
}
