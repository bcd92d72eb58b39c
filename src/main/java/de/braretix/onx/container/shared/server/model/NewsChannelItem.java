package de.braretix.onx.container.shared.server.model;

import de.braretix.onx.container.shared.model.NewsChannelId;

import javax.annotation.Nonnull;

/**
 * The {@link Item} of a news channel. News channels are kept by the news service; the item carries the id only.
 */
public final class NewsChannelItem extends AbstractNewsServiceItem<NewsChannelId> {

    public NewsChannelItem(@Nonnull final NewsChannelId id) {
        super(id);
    }

    @Override
    public <T> T accept(@Nonnull final ItemVisitor<T> visitor) {
        // Each concrete item calls visit itself, so the visitor's overload for this exact type is
        // chosen.
        return visitor.visit(this);
    }
}
