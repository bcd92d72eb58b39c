/*
 * Loads a field mapping file once in the constructor and indexes it three ways: field to source
 * attribute, source attribute to its fields, and source attribute to its parameters. Each value is
 * split at "|", where the first part is the attribute and every further part a key=value
 * parameter. OrderedProperties records the lines in file order, so each index iterates fields in
 * that order. All indexes are immutable after construction, and parameters are handed out as
 * copies.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.base.MoreObjects;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.migration.business.FieldMapping;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.util.ResourceUtils;

/**
 * A {@link FieldMapping} read from a properties file (UTF-8; a file path or a "classpath:" /
 * "file:" location). Every line maps a field to a source attribute, optionally followed by
 * parameters of the attribute:
 *
 * <pre>
 * person.email = mail
 * person.dynamic.skills = skills|multiValueSeparator=;
 * </pre>
 */
@ParametersAreNonnullByDefault
public class PropertiesBasedFieldMapping implements FieldMapping {

    /**
     * Trimming makes "skills | multiValueSeparator=;" parse the same as the compact form.
     */
    private static final Splitter PARAMETER_SPLITTER = Splitter.on('|').trimResults();
    /**
     * The limit of 2 splits only at the first '=', so "key=a=b" gives the key "key" and the value
     * "a=b".
     */
    private static final Splitter KEY_VALUE_SPLITTER = Splitter.on('=').limit(2).trimResults();

    private final ImmutableMap<String, String> _sourceAttributeByField;
    /**
     * One attribute may feed several fields, for example two lines that both have the value
     * "mail".
     */
    private final ImmutableSetMultimap<String, String> _fieldsBySourceAttribute;
    /**
     * Parameters are gathered per source attribute, not per field, so fields that share an
     * attribute also share its parameters.
     */
    private final ImmutableMap<String, Properties> _parametersBySourceAttribute;

    public PropertiesBasedFieldMapping(final String fieldMappingFile) throws IOException {
        final Properties properties = new OrderedProperties();
        try (InputStream in = ResourceUtils.getURL(fieldMappingFile).openStream();
                Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        final Map<String, String> sourceAttributeByField = new LinkedHashMap<>();
        final ImmutableSetMultimap.Builder<String, String> fieldsBySourceAttribute = ImmutableSetMultimap.builder();
        final Map<String, Properties> parametersBySourceAttribute = new LinkedHashMap<>();
        for (final String field : properties.stringPropertyNames()) {
            final List<String> parts = PARAMETER_SPLITTER.splitToList(properties.getProperty(field));
            final String sourceAttribute = parts.get(0);
            // A line with an empty value, such as "person.email =", yields a single empty part and
            // is skipped, leaving that field unmapped.
            if (sourceAttribute.isEmpty()) {
                continue;
            }
            sourceAttributeByField.put(field.trim(), sourceAttribute);
            fieldsBySourceAttribute.put(sourceAttribute, field.trim());
            // Merged into one Properties per attribute; when two lines set the same key for the
            // same attribute, the later line wins.
            final Properties parameters =
                    parametersBySourceAttribute.computeIfAbsent(sourceAttribute, key -> new Properties());
            for (final String parameter : parts.subList(1, parts.size())) {
                final List<String> keyValue = KEY_VALUE_SPLITTER.splitToList(parameter);
                // A part without "=" is stored with an empty value, while a part starting with "="
                // has an empty key and is dropped.
                if (!keyValue.get(0).isEmpty()) {
                    parameters.setProperty(keyValue.get(0), keyValue.size() > 1 ? keyValue.get(1) : "");
                }
            }
        }
        _sourceAttributeByField = ImmutableMap.copyOf(sourceAttributeByField);
        _fieldsBySourceAttribute = fieldsBySourceAttribute.build();
        _parametersBySourceAttribute = ImmutableMap.copyOf(parametersBySourceAttribute);
    }

    @Override
    public Set<String> getJuCoField(final String sourceAttributeName) {
        // For an unknown attribute this returns an empty set, never null.
        return _fieldsBySourceAttribute.get(sourceAttributeName);
    }

    @Override
    @CheckForNull
    public String getSourceAttributeNameByJucoField(final String jucoFieldName) {
        return _sourceAttributeByField.get(jucoFieldName);
    }

    @Override
    public Set<String> getSourceAttributeNames() {
        return _fieldsBySourceAttribute.keySet();
    }

    @Override
    public Set<String> getJuCoFieldNames() {
        return _sourceAttributeByField.keySet();
    }

    @Override
    @Nonnull
    public Properties getAttributeParameters(final String sourceAttributeName) {
        final Properties parameters = _parametersBySourceAttribute.get(sourceAttributeName);
        // A fresh copy on every call, so a caller that changes it cannot alter the shared mapping;
        // an unknown attribute gives an empty copy.
        final Properties copy = new Properties();
        if (parameters != null) {
            copy.putAll(parameters);
        }
        return copy;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("fields", _sourceAttributeByField).toString();
    }

    /**
     * Keeps the order of the lines, so fields are imported in the order of the file.
     */
    private static final class OrderedProperties extends Properties {
        private static final long serialVersionUID = 1L;
        private final Map<Object, Object> _order = new LinkedHashMap<>();

        /**
         * Properties.load stores each entry through put, so this records the lines in file order;
         * a repeated key keeps its first position but takes the later value.
         */
        @Override
        public synchronized Object put(final Object key, final Object value) {
            _order.put(key, value);
            return super.put(key, value);
        }

        /**
         * Returns names in insertion order rather than the hash order of Properties; the
         * constructor's loop depends on this order.
         */
        @Override
        public Set<String> stringPropertyNames() {
            final ImmutableSet.Builder<String> names = ImmutableSet.builder();
            for (final Object key : _order.keySet()) {
                names.add(key.toString());
            }
            return names.build();
        }
    }
}
