package de.braretix.onx.container.shared.model;

import com.google.common.base.Function;
import com.google.common.base.Predicate;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A status the versions of an entity type can have, as configured for the type (at least the
 * statuses of the release process, see {@link ReleaseProcessStatus}).
 */
public class EntityStatus extends EntityStatusClientModel implements Identifiable<EntityStatusId> {

    private static final long serialVersionUID = 1L;

    /**
     * These predicates give false for a null status.
     */
    public static final Predicate<EntityStatusClientModel> IS_PUBLISHED = new Predicate<EntityStatusClientModel>() {
        @Override
        public boolean apply(@Nullable final EntityStatusClientModel input) {
            return input != null && input.isPublished();
        }
    };

    public static final Predicate<EntityStatusClientModel> IS_ARCHIVED = new Predicate<EntityStatusClientModel>() {
        @Override
        public boolean apply(@Nullable final EntityStatusClientModel input) {
            return input != null && input.isArchived();
        }
    };

    public static final Predicate<EntityStatusClientModel> IS_DEFAULT = new Predicate<EntityStatusClientModel>() {
        @Override
        public boolean apply(@Nullable final EntityStatusClientModel input) {
            return input != null && input.isDefault();
        }
    };

    public static final Function<EntityStatusClientModel, String> TO_NAME = new Function<EntityStatusClientModel, String>() {
        @Override
        public String apply(@Nullable final EntityStatusClientModel input) {
            // A null status gives a null name.
            return input != null ? input.getName() : null;
        }
    };

    private EntityStatusId _id;
    private EntityType _entityType;
    /**
     * The position among the statuses of the same type; it is not checked for uniqueness here.
     */
    private int _order;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected EntityStatus() {
        // For serialization
    }

    public EntityStatus(@Nonnull final EntityStatusId id, @Nonnull final EntityType entityType, @Nonnull final String name,
            final int order, final boolean isDefault, final boolean published, final boolean archived) {
        // The second argument joins the type name and the status name. Example: type "Event" and
        // status "Draft" give "Event.Draft". The type must not be null here.
        super(name, entityType.getName() + "." + name, isDefault, published, archived);
        _id = id;
        _entityType = entityType;
        _order = order;
    }

    @Override
    public EntityStatusId getId() {
        return _id;
    }

    @Nonnull
    public EntityType getEntityType() {
        return _entityType;
    }

    /**
     * @return the position of the status among the statuses of its type
     */
    public int getOrder() {
        return _order;
    }

    /**
     * @return the action a user needs to read the versions in this status: reading the entity for
     *         published and archived versions, editing drafts for all others
     */
    @Nonnull
    public Action readAction() {
        // Only published and archived versions are readable with the plain read right. Every other
        // configured status needs the right to edit drafts.
        return isPublished() || isArchived() ? StaticEntityAction.ENTITY_READ_DETAILS : StaticEntityAction.ENTITY_VERSION_EDIT_DRAFT;
    }

    @Override
    public int hashCode() {
        // Once an id is set the hash depends on the id alone, which matches equals below.
        return _id != null ? _id.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EntityStatus)) {
            return false;
        }
        final EntityStatus other = (EntityStatus) obj;
        // With an id, equality is by id alone, so two statuses with the same id but different
        // names are equal. Without one, both ids must be null and super.equals must also hold.
        return _id != null ? _id.equals(other._id) : other._id == null && super.equals(obj);
    }
}
