/*
 * Turns the value of an LDAP external-id attribute, read from either a DirContextOperations or raw
 * Attributes, into a string. A byte-array value becomes a hyphenated hex GUID string when the
 * ExternalIdField marks it as a GUID, and UTF-8 text otherwise; other values use toString. GUID
 * formatting is done by GUIDIterator, which walks a fixed table of converters that each emit two
 * hex digits for one byte position or a dash. Missing input, a missing attribute and a GUID that
 * cannot be converted all give null.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.base.Charsets;
import com.google.common.collect.AbstractIterator;

import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.model.ExternalIdField;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.support.LdapUtils;

@ParametersAreNonnullByDefault public class LDAPExternalIdUtil
{

    /**
     * Returns null for a null context or a missing attribute, and otherwise converts the value
     * that the context returns for the configured field name.
     */
    @CheckForNull public static String getExternalIdAsString(@Nullable final DirContextOperations dirContextOperations,
        final ExternalIdField externalIdField)
    {
        if (dirContextOperations == null)
        {
            return null;
        }
        final Object objectId = dirContextOperations.getObjectAttribute(externalIdField.getFieldName());
        return getObjectIdAsString(objectId, externalIdField.isGuid());
    }

    /**
     * Same conversion for raw Attributes, which are read through getObjectAttribute below.
     */
    @CheckForNull public static String getExternalIdAsString(@Nullable final Attributes attributes,
        final ExternalIdField externalIdField)
    {
        if (attributes == null)
        {
            return null;
        }
        final Object objectId = getObjectAttribute(externalIdField.getFieldName(), attributes);
        return getObjectIdAsString(objectId, externalIdField.isGuid());
    }

    @CheckForNull private static String getObjectIdAsString(@Nullable final Object objectId, final boolean isGuid)
    {
        if (objectId == null)
        {
            return null;
        }
        // Binary values need explicit handling because toString on an array would not yield its
        // content.
        if (objectId instanceof byte[])
        {
            // The GUID branch returns null for arrays that are not 16 bytes long, because the
            // converter catches and logs that error.
            return isGuid ? GUIDConverter.INSTANCE.convert((byte[])objectId)
                : new String((byte[])objectId, Charsets.UTF_8);
        }
        return objectId.toString();
    }

    /**
     * Only the first value of a multi-valued attribute is read; an absent or empty attribute
     * yields null, and JNDI's checked NamingException is rethrown as Spring's unchecked LDAP
     * exception.
     */
    @CheckForNull private static Object getObjectAttribute(final String name, final Attributes attributes)
    {
        Object value;
        try
        {
            final Attribute oneAttr = attributes.get(name);

            if (oneAttr == null || oneAttr.size() == 0)
            {
                return null;
            }

            value = oneAttr.get();
        }
        catch (NamingException e)
        {
            throw LdapUtils.convertLdapException(e);
        }
        return value;
    }

    private interface ValueConverter
    {
        @CheckForNull String convert(final byte[] values);
    }

    private enum GUIDConverter implements ValueConverter
    {
        INSTANCE;

        @Override public String convert(final byte[] objectGUID)
        {
            try
            {
                // The constructor rejects any array that is not exactly 16 bytes, and the catch
                // below turns that into a logged null.
                final GUIDIterator iterator = new GUIDIterator(objectGUID);
                final StringBuilder result = new StringBuilder();
                while (iterator.hasNext())
                {
                    result.append(iterator.next());
                }
                return result.toString();
            }
            catch (final IllegalArgumentException e)
            {
                PersonImportService.IMPORT_LOG.error("objectGUID is not a valid id", e);
                return null;
            }
            catch (final IndexOutOfBoundsException e)
            {
                PersonImportService.IMPORT_LOG.error("Error occured while converting objectGUID", e);
                return null;
            }
        }
    }

    private static final class ToHexString implements ValueConverter
    {
        /**
         * Index of the byte this converter renders.
         */
        private final int _position;

        private ToHexString(final int position)
        {
            _position = position;
        }

        @Override
        public String convert(final byte[] values)
        {
            if (_position < 0 || _position >= values.length)
            {
                throw new IndexOutOfBoundsException(
                    "Cannot access values of lenght " + values.length + " at position " + _position);
            }
            return getMaskedHexString(values[_position]);
        }

        @Nonnull private String getMaskedHexString(final byte objectGUID)
        {
            // Masking turns the sign-extended byte into 0 to 255, so byte -1 becomes 255 and
            // renders as "ff" instead of a negative number.
            final int maskedValue = objectGUID & 0xFF;
            return addLeadingZero(maskedValue);
        }

        @Nonnull private String addLeadingZero(final int k)
        {
            // Pads values up to 15 to two digits, so 10 becomes "0a" and every byte takes exactly
            // two lowercase hex characters.
            return (k <= 0xF ? "0" + Integer.toHexString(k) : Integer.toHexString(k));
        }
    }

    private static final class ToDashString implements ValueConverter
    {
        @Override
        public String convert(final byte[] values)
        {
            // Ignores the bytes and always emits one separator.
            return "-";
        }
    }

    @ParametersAreNonnullByDefault private static final class GUIDIterator extends AbstractIterator<String>
    {

        /**
         * Twenty steps: sixteen hex converters, each byte index 0 to 15 used once, plus four
         * dashes. For bytes 0x00 to 0x0F in order, the output is
         * "03020100-0504-0706-0809-0a0b0c0d0e0f", because the first four bytes and the next two
         * pairs are emitted in reverse order.
         */
        private static final ValueConverter[] BYTE_SEQUENCE = {new ToHexString(3), new ToHexString(2),
            new ToHexString(1), new ToHexString(0), new ToDashString(), new ToHexString(5), new ToHexString(4),
            new ToDashString(), new ToHexString(7), new ToHexString(6), new ToDashString(), new ToHexString(8),
            new ToHexString(9), new ToDashString(), new ToHexString(10), new ToHexString(11), new ToHexString(12),
            new ToHexString(13), new ToHexString(14), new ToHexString(15)};

        private final byte[] _guid;
        /**
         * Index of the next step in BYTE_SEQUENCE; each computeNext call advances it by one.
         */
        private int _position = 0;

        private GUIDIterator(final byte[] guid)
        {
            if (guid.length != 16)
            {
                throw new IllegalArgumentException("guid must be 16 bytes!");
            }
            _guid = guid;
        }

        @Override protected String computeNext()
        {
            if (_position >= BYTE_SEQUENCE.length)
            {
                // Iteration ends after all twenty steps, so the concatenated result is always 36
                // characters long.
                return endOfData();
            }
            final String result = BYTE_SEQUENCE[_position].convert(_guid);
            _position++;
            return result;
        }
    }
}
