package de.braretix.onx.container.shared.model;

import javax.annotation.Nonnull;

/**
 * The tab that lists the child entities of one type; its name is the name of the type.
 */
public final class ChildEntityTab implements EntityTab {

    private static final long serialVersionUID = 1L;

    private EntityType _entityType;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    private ChildEntityTab() {
        // For serialization
    }

    /**
     * There is no null check here; a null type would fail later in getName, hashCode or equals.
     */
    public ChildEntityTab(@Nonnull final EntityType entityType) {
        _entityType = entityType;
    }

    @Nonnull
    public EntityType getEntityType() {
        return _entityType;
    }

    @Override
    @Nonnull
    public String getName() {
        // The tab's name is the type's name, so it follows any change to the type.
        return _entityType.getName();
    }

    @Override
    public <T> T accept(@Nonnull final EntityTabVisitor<T> visitor) {
        return visitor.visitChildEntities(_entityType);
    }

    @Override
    public int hashCode() {
        // The tab is identified by its entity type alone; hashCode and equals must stay consistent
        // on that.
        return _entityType.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        // Because the class is final, instanceof here matches exactly this class.
        return this == obj || obj instanceof ChildEntityTab && _entityType.equals(((ChildEntityTab) obj)._entityType);
    }

    @Override
    public String toString() {
        return getName();
    }
}
