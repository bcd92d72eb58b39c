/*
 * Wraps a feed id so that an app feed can be handled as an Item. It reports the workstream module
 * type and has no parent, and visitors reach it through visit.
 */
package de.braretix.onx.workstream.shared.server.model;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.workstream.shared.model.FeedId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The feed of an app (the messages of the items a user follows) as an {@link Item}; it has no
 * parent.
 */
public class FeedItem implements Item<FeedId> {

    private final FeedId _id;

    public FeedItem(@Nonnull final FeedId id) {
        _id = id;
    }

    @Override
    public FeedId getId() {
        return _id;
    }

    @Override
    @CheckForNull
    public ItemId getParentId() {
        // Returning null marks the feed as a root item with no parent.
        return null;
    }

    @Override
    public ComponentType getModuleType() {
        return StaticComponentType.WORKSTREAM;
    }

    @Override
    public <T> T accept(@Nonnull final ItemVisitor<T> visitor) {
        // Passing this as a FeedItem lets the compiler pick the visit overload most specific to
        // FeedItem.
        return visitor.visit(this);
    }
}
