/*
 * Read-only item view of a stored link plus the id of its parent message. The link's id, address
 * and title are read live from the wrapped model.
 */
package de.braretix.onx.link.shared.server.model;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.link.shared.model.LinkId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A link as an {@link Item}; its parent is the workstream message it is attached to.
 */
public class LinkItem implements Item<LinkId> {

    private final LinkModel _link;

    /**
     * Null when the link is attached to no message; getParentId then returns null.
     */
    private final ItemId _parentId;

    public LinkItem(@Nonnull final LinkModel link, @Nullable final ItemId parentId) {
        _link = link;
        _parentId = parentId;
    }

    @Nonnull
    public LinkModel getLink() {
        return _link;
    }

    @Override
    public LinkId getId() {
        // Read from the wrapped model, so it is null if that model was never given an id.
        return _link.getId();
    }

    @Override
    @CheckForNull
    public ItemId getParentId() {
        return _parentId;
    }

    @Override
    public ComponentType getModuleType() {
        // Every link item reports the workstream module, whatever its parent.
        return StaticComponentType.WORKSTREAM;
    }

    @Nonnull
    public String getUrl() {
        return _link.getUrl();
    }

    @CheckForNull
    public String getTitle() {
        return _link.getTitle();
    }

    @Override
    public <T> T accept(@Nonnull final ItemVisitor<T> visitor) {
        // Dispatches to the visitor's LinkItem overload.
        return visitor.visit(this);
    }
}
