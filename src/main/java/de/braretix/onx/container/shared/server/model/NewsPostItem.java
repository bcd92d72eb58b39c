package de.braretix.onx.container.shared.server.model;

import de.braretix.onx.container.shared.model.NewsPostId;

import javax.annotation.Nonnull;

/**
 * The {@link Item} of a news post. News posts are kept by the news service; the item carries the id only.
 */
public final class NewsPostItem extends AbstractNewsServiceItem<NewsPostId> {

    public NewsPostItem(@Nonnull final NewsPostId id) {
        super(id);
    }

    @Override
    public <T> T accept(@Nonnull final ItemVisitor<T> visitor) {
        // Each concrete item calls visit itself, so the visitor's overload for this exact type is
        // chosen.
        return visitor.visit(this);
    }
}
