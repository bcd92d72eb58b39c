package de.braretix.onx.migration.shared.server.model;

import com.google.common.base.MoreObjects;

import java.util.Locale;
import java.util.Objects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Identifies a person of an LDAP directory: the value of its external id attribute and the domain
 * of the directory. As external id string the value is qualified with the domain
 * ("value@domain"), so persons of several domains with the same id stay apart.
 */
@ParametersAreNonnullByDefault
public final class LDAPPersonIdentifier {

    private static final char DOMAIN_SEPARATOR = '@';

    private final String _attributeName;
    private final String _value;
    private final String _domain;

    private LDAPPersonIdentifier(final String attributeName, final String value, @Nullable final String domain) {
        _attributeName = attributeName;
        _value = value;
        // An empty domain counts as none. Lower-casing with Locale.ROOT gives the same result
        // under any default locale, e.g. "Example.ORG" becomes "example.org".
        _domain = domain == null || domain.isEmpty() ? null : domain.toLowerCase(Locale.ROOT);
    }

    /**
     * @param attributeName name of the external id attribute
     * @param value value of the external id attribute
     * @param domain domain of the directory, null if unknown
     */
    @Nonnull
    public static LDAPPersonIdentifier fromName(final String attributeName, final String value,
            @Nullable final String domain) {
        return new LDAPPersonIdentifier(attributeName, value, domain);
    }

    @Nonnull
    public String getAttributeName() {
        return _attributeName;
    }

    /**
     * The value of the external id attribute, without domain.
     */
    @Nonnull
    public String getValue() {
        return _value;
    }

    @CheckForNull
    public String getDomain() {
        return _domain;
    }

    /**
     * "value@domain", or the value alone if there is no domain or the value already ends with it.
     */
    @Nonnull
    public String toExternalIdString() {
        if (_domain == null) {
            return _value;
        }
        final String suffix = DOMAIN_SEPARATOR + _domain;
        return _value.toLowerCase(Locale.ROOT).endsWith(suffix) ? _value : _value + suffix;
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof LDAPPersonIdentifier)) {
            return false;
        }
        final LDAPPersonIdentifier other = (LDAPPersonIdentifier) obj;
        // The value is compared case-sensitively. The domain was lower-cased on construction, so
        // identifiers that differ only in the case of the domain are equal.
        return _attributeName.equals(other._attributeName) && _value.equals(other._value)
                && Objects.equals(_domain, other._domain);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal identifiers hash alike.
        return Objects.hash(_attributeName, _value, _domain);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("attributeName", _attributeName).add("value", _value)
                .add("domain", _domain).toString();
    }
}
