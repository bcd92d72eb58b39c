package de.braretix.onx.migration.business.model;

import com.google.common.base.MoreObjects;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The attribute of an import source that holds the external id, and whether its value is a binary
 * GUID (like the Active Directory attribute objectGUID) that has to be formatted as text.
 */
@ParametersAreNonnullByDefault
public class ExternalIdField {

    private static final String OBJECT_GUID = "objectGUID";

    private final String _fieldName;
    private final boolean _guid;

    /**
     * The value is read as GUID if the field is "objectGUID".
     */
    public ExternalIdField(final String fieldName) {
        // The comparison ignores case, so "objectguid" is read as GUID too.
        this(fieldName, OBJECT_GUID.equalsIgnoreCase(fieldName));
    }

    public ExternalIdField(final String fieldName, final boolean guid) {
        _fieldName = fieldName;
        _guid = guid;
    }

    @Nonnull
    public String getFieldName() {
        return _fieldName;
    }

    public boolean isGuid() {
        return _guid;
    }

    @Override
    public boolean equals(final Object obj) {
        // The name is compared case-sensitively here, so "objectGUID" and "objectguid" are
        // different fields even though both are GUIDs.
        return obj instanceof ExternalIdField && _fieldName.equals(((ExternalIdField) obj)._fieldName)
                && _guid == ((ExternalIdField) obj)._guid;
    }

    @Override
    public int hashCode() {
        return Objects.hash(_fieldName, _guid);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("fieldName", _fieldName).add("guid", _guid).toString();
    }
}
