/*
 * Identifies a wiki article by a string. It reports the item type WIKI_ARTICLE and takes part in
 * two visitor dispatches, one over item ids and one over searchable ids; each calls the visit
 * overload for ArticleId.
 */
package de.braretix.onx.wiki.shared.model;

import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.container.shared.model.StringItemId;

import javax.annotation.Nonnull;

/**
 * The id of an article of a wiki.
 */
public class ArticleId extends StringItemId implements SearchableId.SearchableItemId {

    /**
     * Fixed, so ids that were serialized earlier still read back after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    public ArticleId() {
    }

    public ArticleId(@Nonnull final String id) {
        super(id);
    }

    @Override
    public ItemType getType() {
        return ItemType.WIKI_ARTICLE;
    }

    /**
     * Passing this as an ArticleId picks the article overload of the item id visitor.
     */
    @Override
    public <T> T accept(final ItemIdVisitor<T> v) {
        return v.visit(this);
    }

    @Override
    public <T> T accept(@Nonnull final SearchableId.Visitor<T> visitor) {
        return visitor.visit(this);
    }
}
