package de.braretix.onx.wiki.model;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.wiki.shared.model.ArticleId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * An article of a wiki of the wiki service as an {@link Item}. It is kept by the wiki service, which also decides who may read it, so the
 * item has no parent here.
 */
public class ArticleItem implements Item<ArticleId> {

    private final ArticleId _id;

    public ArticleItem(@Nonnull final ArticleId id) {
        _id = id;
    }

    @Override
    public ArticleId getId() {
        return _id;
    }

    @Override
    @CheckForNull
    public ItemId getParentId() {
        return null;
    }

    @Override
    public ComponentType getModuleType() {
        return StaticComponentType.HIERARCHY;
    }

    @Override
    public <T> T accept(@Nonnull final ItemVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
