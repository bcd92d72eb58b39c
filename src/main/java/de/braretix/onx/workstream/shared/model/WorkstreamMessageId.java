/*
 * Identifies a workstream message by a numeric global id and reports the WORKSTREAM_MESSAGE item
 * type. It serves both item-id visitors and search visitors by double dispatch. Parsing delegates
 * to GlobalId.parse and keeps the result only when it is of this class.
 */
package de.braretix.onx.workstream.shared.model;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.SearchableId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The id of a message in a workstream.
 */
public class WorkstreamMessageId extends GlobalId implements SearchableId.SearchableItemId {

    private static final long serialVersionUID = 1L;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    public WorkstreamMessageId() {
    }

    public WorkstreamMessageId(final long id) {
        super(id);
    }

    @Override
    public ItemType getType() {
        return ItemType.WORKSTREAM_MESSAGE;
    }

    @Override
    public <T> T accept(final ItemIdVisitor<T> v) {
        return v.visit(this);
    }

    @CheckForNull
    public static WorkstreamMessageId parse(@Nullable final String string) {
        // A null string yields null rather than an exception; parseNonnull is the variant for
        // callers that need an id.
        if (string == null) {
            return null;
        }
        return parseNonnull(string);
    }

    @Nonnull
    public static WorkstreamMessageId parseNonnull(@Nonnull final String string) {
        final GlobalId id = GlobalId.parse(string);
        // instanceof is false both for null and for ids of other item types, so both cases end in
        // an IdParseException that names the input.
        if (id instanceof WorkstreamMessageId) {
            return (WorkstreamMessageId) id;
        }
        throw new IdParseException("Failed to parse '" + string + "' to WorkstreamMessageId");
    }

    @Override
    public <T> T accept(@Nonnull final SearchableId.Visitor<T> visitor) {
        return visitor.visit(this);
    }
}
