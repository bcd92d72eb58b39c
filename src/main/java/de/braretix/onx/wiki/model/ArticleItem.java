package de.braretix.onx.wiki.model;

import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.wiki.shared.model.ArticleId;

import javax.annotation.Nonnull;

/**
 * An article of a wiki of the wiki service as an {@link Item}. It is kept by the wiki service, which also decides who may read it, so the
 * item has no parent here.
 */
public class ArticleItem extends AbstractWikiServiceItem<ArticleId> {

    public ArticleItem(@Nonnull final ArticleId id) {
        super(id);
    }

    @Override
    public <T> T accept(@Nonnull final ItemVisitor<T> visitor) {
        // Resolves to the ArticleItem overload of the visitor; moving this into the base class
        // would lose that overload.
        return visitor.visit(this);
    }
}
