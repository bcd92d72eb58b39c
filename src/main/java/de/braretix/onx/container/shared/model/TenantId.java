package de.braretix.onx.container.shared.model;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The id of a tenant; its string form is "TENANT,uuid".
 */
public final class TenantId extends AbstractUUIDBasedItemId {

    /**
     * Prefix of the string form of a tenant id.
     */
    public static final String TENANT_PREFIX = ItemType.TENANT.name() + SEPARATOR;

    private static final long serialVersionUID = 1L;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    public TenantId() {
        // For serialization
    }

    public TenantId(@Nonnull final UUID id) {
        super(id);
    }

    @Override
    @Nonnull
    public ItemType getType() {
        return ItemType.TENANT;
    }

    @Override
    public <T> T accept(@Nonnull final ItemIdVisitor<T> v) {
        return v.visit(this);
    }

    /**
     * Reads "TENANT,uuid" or a plain uuid. Null and malformed input both give empty.
     */
    @Nonnull
    public static Optional<TenantId> parse(@Nullable final String s) {
        if (s == null) {
            return Optional.empty();
        }
        // Whitespace around the input and after the prefix is ignored, so " TENANT, uuid " parses.
        String uuid = s.trim();
        // The prefix check is case-sensitive; a lower-case prefix stays in the text and parsing
        // fails.
        if (uuid.startsWith(TENANT_PREFIX)) {
            uuid = uuid.substring(TENANT_PREFIX.length()).trim();
        }
        try {
            return Optional.of(new TenantId(UUID.fromString(uuid)));
        } catch (final IllegalArgumentException e) {
            return Optional.empty();
        }
    }
}
