/*
 * A UUID-based group id whose text form is the type name, a comma, then the UUID. toString
 * produces that form and is the Jackson value. parseOrThrow is the Jackson creator and accepts the
 * same form back, so ids survive a JSON round trip. parse wraps parseOrThrow and turns null or bad
 * input into an empty Optional. fromString is a looser reader that does not demand the prefix.
 */
package de.braretix.onx.usergroup.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import de.braretix.onx.common.shared.model.TenantManagerId;
import de.braretix.onx.container.shared.model.AbstractUUIDBasedId;
import de.braretix.onx.container.shared.model.IdParseException;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Represents an encapsulated resource id.
 *
 */
@ParametersAreNonnullByDefault
public class UserGroupId extends AbstractUUIDBasedId implements TenantManagerId
{
    public static final String USER_GROUP_TYPE = "USER_GROUP";

    public static final String USER_GROUP_TYPE_SEPARATOR = ",";

    /**
     * Evaluates to "USER_GROUP,", the text that must lead every parsed id.
     */
    public static final String USER_GROUP_PREFIX = USER_GROUP_TYPE + USER_GROUP_TYPE_SEPARATOR;

    private static final long serialVersionUID = 1L;


    /**
     * Infrastructure constructor.
     */
    @Deprecated
    public UserGroupId()
    {
    }

    /**
     * Creates an id based on the given uuid.
     *
     * @param uuid
     *        the uuid
     */
    public UserGroupId(UUID uuid)
    {
        super(uuid);
    }

    /**
     * Only IdParseException is caught. parseOrThrow converts both a missing prefix and a malformed
     * UUID into that type, so either case yields empty.
     */
    @Nonnull
    public static Optional<UserGroupId> parse(@Nullable String value)
    {
        if (value == null)
        {
            return Optional.empty();
        }
        try
        {
            return Optional.of(parseOrThrow(value));
        }
        catch (IdParseException ignored)
        {
            return Optional.empty();
        }
    }

    @Nonnull
    @JsonCreator
    public static UserGroupId parseOrThrow(String value)
    {
        // Surrounding whitespace is tolerated, so " USER_GROUP,<uuid> " parses. The error message
        // still quotes the untrimmed input.
        String valueTrimmed = value.trim();
        if (!valueTrimmed.startsWith(USER_GROUP_PREFIX))
        {
            throw new IdParseException(
                String.format("Input '%s' has wrong format. Must be of format '%sUUID'", value, USER_GROUP_PREFIX));
        }
        try
        {
            // UUID.fromString signals bad text with IllegalArgumentException. Wrapping it keeps
            // every failure as IdParseException for callers and for parse.
            UUID uuid = UUID.fromString(valueTrimmed.substring(USER_GROUP_PREFIX.length()));
            return new UserGroupId(uuid);
        }
        catch (IllegalArgumentException e)
        {
            throw new IdParseException(e);
        }
    }

    @Nonnull
    public static UserGroupId fromString(String value)
    {
        // Every occurrence of the prefix is removed, not only a leading one. A bare UUID string is
        // therefore accepted too. Bad UUID text surfaces as IllegalArgumentException rather than
        // IdParseException.
        value = value.replace(USER_GROUP_PREFIX, "").strip();

        return new UserGroupId(UUID.fromString(value));
    }

    @Nonnull
    public static UserGroupId random()
    {
        return new UserGroupId(UUID.randomUUID());
    }

    @JsonValue
    @Override
    public String toString()
    {
        // The output is exactly the form parseOrThrow accepts back.
        return USER_GROUP_TYPE + USER_GROUP_TYPE_SEPARATOR + getId();
    }
}
