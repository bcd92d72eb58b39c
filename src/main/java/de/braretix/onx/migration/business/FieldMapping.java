package de.braretix.onx.migration.business;

import java.util.Properties;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Maps the attributes of an import source to the importable fields (like "person.email"). One
 * source attribute may fill several fields.
 */
@ParametersAreNonnullByDefault
public interface FieldMapping {

    /**
     * The fields a source attribute fills, empty if the attribute is not mapped.
     */
    @Nonnull
    Set<String> getJuCoField(String sourceAttributeName);

    /**
     * The source attribute that fills a field, or null if the field is not mapped.
     */
    @CheckForNull
    String getSourceAttributeNameByJucoField(String jucoFieldName);

    /**
     * All mapped source attributes.
     */
    @Nonnull
    Set<String> getSourceAttributeNames();

    /**
     * All mapped fields, in the order of the mapping.
     */
    @Nonnull
    Set<String> getJuCoFieldNames();

    /**
     * The parameters given for a source attribute (like "multiValueSeparator"), empty if none.
     */
    @Nonnull
    Properties getAttributeParameters(String sourceAttributeName);
}
