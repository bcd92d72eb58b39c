package de.braretix.onx.wiki.model;

import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.wiki.shared.model.WikiId;

import javax.annotation.Nonnull;

/**
 * A wiki of the wiki service as an {@link Item}. It is kept by the wiki service, which also decides who may read it, so the
 * item has no parent here.
 */
public class WikiItem extends AbstractWikiServiceItem<WikiId> {

    public WikiItem(@Nonnull final WikiId id) {
        super(id);
    }

    @Override
    public <T> T accept(@Nonnull final ItemVisitor<T> visitor) {
        // Resolves to the WikiItem overload of the visitor; moving this into the base class would
        // lose that overload.
        return visitor.visit(this);
    }
}
