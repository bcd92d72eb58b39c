/*
 * Holds the registration form as Jackson binds it from JSON. The baseDataTab and termsTab
 * properties go through the constructor into fixed typed classes. Any other top-level property is
 * routed by the any-setter into a dynamic tab: its properties become sections, and each section's
 * properties become fields kept as raw JsonNode values. At each dynamic level a null value is
 * dropped. The getters expose only read-only views, so a reader such as the converter can walk
 * tabs, sections and fields but cannot add to them.
 */
package de.braretix.connect.api.account.model;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNullableByDefault;

/**
 * Form model for Registration.
 */
public class Registration {

    /**
     * Property names of the form's tabs and sections. The first four match the JSON names bound in
     * the constructors below, and PROFILE_ATTRIBUTES_TAB names the dynamic tab the converter
     * reads.
     */
    public static final String BASE_DATA_TAB = "baseDataTab";
    public static final String BASE_DATA_SECTION = "baseDataSection";
    public static final String TERMS_TAB = "termsTab";
    public static final String TERMS_SECTION = "termsSection";
    public static final String PROFILE_ATTRIBUTES_TAB = "profileAttributesTab";

    public static class RegistrationDynamicAttributeSectionModel {
        /**
         * Maps each field name to its raw JSON value, left unparsed so that a field may hold
         * either a single value or an array.
         */
        private final Map<String, JsonNode> _fields = Maps.newHashMap();

        @JsonAnySetter
        public void set(@Nonnull String property, @Nullable JsonNode field) {
            if(field == null) {
                return;
            }
            _fields.put(property, field);
        }

        @Nonnull
        public Map<String, JsonNode> getFields() {
            // Read-only view over the live map, not a copy, so later set calls show through it.
            return Collections.unmodifiableMap(_fields);
        }
    }

    public static class RegistrationDynamicAttributeTabModel {

        /**
         * Maps each section name to its fields, filled by the any-setter below.
         */
        private final Map<String, RegistrationDynamicAttributeSectionModel> _sections = Maps.newHashMap();

        @JsonAnySetter
        public void set(@Nonnull String property, @Nullable RegistrationDynamicAttributeSectionModel section) {
            if(section == null) {
                return;
            }
            _sections.put(property, section);
        }

        @Nonnull
        public Map<String, RegistrationDynamicAttributeSectionModel> getSections() {
            return Collections.unmodifiableMap(_sections);
        }
    }

    public static class TermsSection {

        private final boolean _termsAccepted;
        private final boolean _additionalTermsAccepted;

        /**
         * Boolean.TRUE.equals turns a missing or null flag into false, so only an explicit true
         * counts as accepted.
         */
        public TermsSection(@Nullable @JsonProperty("person.terms") Boolean termsAccepted,
                            @Nullable @JsonProperty("person.additionalTerms") Boolean additionalTermsAccepted) {
            _termsAccepted = Boolean.TRUE.equals(termsAccepted);
            _additionalTermsAccepted = Boolean.TRUE.equals(additionalTermsAccepted);
        }

        public boolean isTermsAccepted() {
            return _termsAccepted;
        }

        public boolean isAdditionalTermsAccepted() {
            return _additionalTermsAccepted;
        }
    }

    /**
     * Its section is read only through getTermsSection, which unwraps the field from the enclosing
     * class.
     */
    public static class TermsTab {
        private final TermsSection _section;

        public TermsTab(@Nullable @JsonProperty("termsSection") TermsSection section) {
            _section = section;
        }
    }

    public static class BaseDataSection {

        private final String _title;
        private final String _firstname;
        private final String _lastname;
        private final DateWithoutTimezone _birthday;
        private final String _email;
        private final String _password;
        private final String _additionalTitle;

        /**
         * Every property is optional. A missing one leaves its field null, and the converter
         * copies these nulls into the model unchanged.
         */
        @ParametersAreNullableByDefault
        public BaseDataSection(@JsonProperty("person.title") String title,
                               @JsonProperty("person.firstname") String firstname,
                               @JsonProperty("person.lastname") String lastname,
                               @JsonProperty("person.birthday") DateWithoutTimezone birthday,
                               @JsonProperty("person.email") String email,
                               @JsonProperty("person.password") String password,
                               @JsonProperty("person.additionalTitle") String additionalTitle) {
            _title = title;
            _firstname = firstname;
            _lastname = lastname;
            _birthday = birthday;
            _email = email;
            _password = password;
            _additionalTitle = additionalTitle;
        }

        @CheckForNull
        public String getTitle() {
            return _title;
        }

        @CheckForNull
        public String getFirstname() {
            return _firstname;
        }

        @CheckForNull
        public String getLastname() {
            return _lastname;
        }

        @CheckForNull
        public DateWithoutTimezone getBirthday() {
            return _birthday;
        }

        @CheckForNull
        public String getEmail() {
            return _email;
        }

        @CheckForNull
        public String getPassword() {
            return _password;
        }

        @CheckForNull
        public String getAdditionalTitle() {
            return _additionalTitle;
        }
    }

    public static class BaseDataTab {
        private final BaseDataSection _section;

        public BaseDataTab(@Nullable @JsonProperty("baseDataSection") BaseDataSection section) {
            _section = section;
        }
    }

    /**
     * Filled by the any-setter with every top-level property that the constructor does not bind.
     */
    private final Map<String, RegistrationDynamicAttributeTabModel> _tabs = Maps.newHashMap();
    private final BaseDataTab _baseDataTab;
    private final TermsTab _termsTab;

    @ParametersAreNullableByDefault
    public Registration(@JsonProperty("baseDataTab") BaseDataTab baseDataTab,
                        @JsonProperty("termsTab") TermsTab termsTab) {
        _baseDataTab = baseDataTab;
        _termsTab = termsTab;
    }

    @CheckForNull
    public TermsSection getTermsSection() {
        // Flattens tab to section; the result is null when either the tab or its section was
        // absent.
        return _termsTab != null ? _termsTab._section : null;
    }

    @CheckForNull
    public BaseDataSection getBaseDataSection() {
        return _baseDataTab != null ? _baseDataTab._section : null;
    }

    @JsonAnySetter
    public void set(@Nonnull String property, @Nullable RegistrationDynamicAttributeTabModel tab) {
        if(tab == null) {
            return;
        }
        _tabs.put(property, tab);
    }

    @Nonnull
    public Map<String, RegistrationDynamicAttributeTabModel> getTabs() {
        return Collections.unmodifiableMap(_tabs);
    }
}
