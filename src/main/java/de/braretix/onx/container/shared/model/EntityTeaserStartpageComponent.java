/*
 * Holds the settings of one start page component that lists the child entities of an entity as
 * teasers: the parent entity, the child type, the teaser type, the page size, the sort order and
 * an optional title. The constructor sets every value and no method changes them afterwards.
 * accept hands the object to the visitor's visit overload for this class, so a visitor handles it
 * without type checks.
 */
package de.braretix.onx.container.shared.model;

import de.braretix.onx.container.shared.model.teasers.TeaserType;
import de.braretix.onx.person.shared.model.startpage.StartpageComponent;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A start page component listing the child entities of a type of an entity as teasers.
 */
public class EntityTeaserStartpageComponent implements StartpageComponent {

    private static final long serialVersionUID = 1L;

    private EntityId _entityId;

    private EntityType _childType;

    private TeaserType _teaserType;

    /**
     * Number of teasers per page; it is stored as given, with no range check.
     */
    private int _pageSize;

    private ChildEntityTeaserSortType _order;

    private String _customizedTitle;

    protected EntityTeaserStartpageComponent() {
        // for GWT serialization
    }

    /**
     * Only the title is marked nullable; the other arguments are stored without null checks.
     */
    public EntityTeaserStartpageComponent(final EntityId entityId, final EntityType childType, final TeaserType teaserType,
            final int pageSize, final ChildEntityTeaserSortType order, @Nullable final String customizedTitle) {
        _entityId = entityId;
        _childType = childType;
        _teaserType = teaserType;
        _pageSize = pageSize;
        _order = order;
        _customizedTitle = customizedTitle;
    }

    public EntityId getEntityId() {
        return _entityId;
    }

    public EntityType getChildType() {
        return _childType;
    }

    public TeaserType getTeaserType() {
        return _teaserType;
    }

    public int getPageSize() {
        return _pageSize;
    }

    public ChildEntityTeaserSortType getOrder() {
        return _order;
    }

    /**
     * The title to show instead of the default title; null for the default.
     */
    @Nullable
    public String getCustomizedTitle() {
        return _customizedTitle;
    }

    @Override
    public <T> T accept(@Nonnull final StartpageComponent.Visitor<T> visitor) {
        return visitor.visit(this);
    }
}
