package de.braretix.onx.profile.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The configuration of the profile attributes: the modules of the profile page and the sections
 * with their attributes. Attribute names are unique across all sections.
 */
@ParametersAreNonnullByDefault
public class ProfileAttributesConfiguration {

    /**
     * The modules a profile shows when the configuration names none.
     */
    public static final ImmutableSet<ProfileModuleType> DEFAULT_PROFILE_MODULES = Sets.immutableEnumSet(EnumSet.allOf(ProfileModuleType.class));

    /**
     * Kept null when the configuration names no modules, so withRequiredData can tell "not named"
     * from "named". getModules hides the null.
     */
    private final ImmutableSet<ProfileModuleType> _modules;
    private final ImmutableList<ProfileSectionConfiguration> _sections;

    /**
     * @param modules the modules; null if the configuration names none
     */
    @JsonCreator
    public ProfileAttributesConfiguration(
            @JsonProperty(value = "modules", required = false) @Nullable final ImmutableSet<ProfileModuleType> modules,
            @JsonProperty(value = "sections", required = false) @Nullable final ImmutableList<ProfileSectionConfiguration> sections) {
        _modules = modules;
        // Missing sections become an empty list, so every lookup below just finds nothing.
        _sections = sections != null ? sections : ImmutableList.of();
    }

    /**
     * @return the configured modules, the default modules if none are configured
     */
    @Nonnull
    public ImmutableSet<ProfileModuleType> getModules() {
        return _modules != null ? _modules : DEFAULT_PROFILE_MODULES;
    }

    @Nonnull
    public ImmutableList<ProfileSectionConfiguration> getSections() {
        return _sections;
    }

    /**
     * @return this configuration with everything a stored configuration must name filled in: the
     *         modules (the default modules if none are given)
     */
    @Nonnull
    public ProfileAttributesConfiguration withRequiredData() {
        // Returns this instance when modules are named. The sections list is shared either way.
        return _modules != null ? this : new ProfileAttributesConfiguration(DEFAULT_PROFILE_MODULES, _sections);
    }

    /**
     * @return the section of this name, null if there is none
     */
    @CheckForNull
    public ProfileSectionConfiguration getSectionByName(@Nullable final String name) {
        // The first section with this name wins. A null name matches nothing, because equals(null)
        // is false.
        for (final ProfileSectionConfiguration section : _sections) {
            if (section.getName().equals(name)) {
                return section;
            }
        }
        return null;
    }

    /**
     * @return the attribute of this name in any section, null if there is none
     */
    @CheckForNull
    public ProfileAttributeConfiguration getAttributeByName(@Nullable final String name) {
        // Searches sections in order, and attributes in order within each section; the first match
        // wins. A null name gives null.
        for (final ProfileSectionConfiguration section : _sections) {
            for (final ProfileAttributeConfiguration attribute : section.getAttributes()) {
                if (attribute.getName().equals(name)) {
                    return attribute;
                }
            }
        }
        return null;
    }

    /**
     * @return the attributes of all sections, in section order
     */
    @JsonIgnore
    @Nonnull
    public ImmutableList<ProfileAttributeConfiguration> getAllAttributeConfigurations() {
        // Keeps duplicates: an attribute name used in two sections appears twice.
        final ImmutableList.Builder<ProfileAttributeConfiguration> result = ImmutableList.builder();
        for (final ProfileSectionConfiguration section : _sections) {
            result.addAll(section.getAttributes());
        }
        return result.build();
    }

    /**
     * @return the names of the attributes of all sections
     */
    @JsonIgnore
    @Nonnull
    public ImmutableSet<String> getAllAttributeNames() {
        // The set builder drops repeated names and keeps the order in which each name is first
        // seen.
        final ImmutableSet.Builder<String> result = ImmutableSet.builder();
        for (final ProfileAttributeConfiguration attribute : getAllAttributeConfigurations()) {
            result.add(attribute.getName());
        }
        return result.build();
    }

    /**
     * @return per attribute name the name of its section; for a name used twice the first section
     */
    @JsonIgnore
    @Nonnull
    public ImmutableMap<String, String> getAttributesToSectionsConfigMap() {
        // LinkedHashMap keeps first-seen order, and putIfAbsent keeps the first section. Example:
        // "title" in sections "a" and then "b" maps to "a".
        final Map<String, String> result = new LinkedHashMap<>();
        for (final ProfileSectionConfiguration section : _sections) {
            for (final ProfileAttributeConfiguration attribute : section.getAttributes()) {
                result.putIfAbsent(attribute.getName(), section.getName());
            }
        }
        return ImmutableMap.copyOf(result);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("modules", _modules).add("sections", _sections).toString();
    }
}
