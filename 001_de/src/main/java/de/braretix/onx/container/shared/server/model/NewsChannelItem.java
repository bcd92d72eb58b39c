package de.braretix.onx.container.shared.server.model;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.NewsChannelId;

import javax.annotation.Nonnull;

/**
 * The {@link Item} of a news channel. News channels are kept by the news service; the item carries the id only.
 */
public final class NewsChannelItem implements Item<NewsChannelId> {

    private final NewsChannelId _id;

    public NewsChannelItem(@Nonnull final NewsChannelId id) {
        _id = id;
    }

    @Override
    @Nonnull
    public NewsChannelId getId() {
        return _id;
    }

    @Override
    public ItemId getParentId() {
        return null;
    }

    @Override
    @Nonnull
    public ComponentType getModuleType() {
        return StaticComponentType.WORKSTREAM;
    }

    @Override
    public <T> T accept(@Nonnull final ItemVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
