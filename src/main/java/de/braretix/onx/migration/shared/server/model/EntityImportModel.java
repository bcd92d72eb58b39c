package de.braretix.onx.migration.shared.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An entity read from an import source.
 *
 * @param <T> type of the external id
 */
public class EntityImportModel<T> implements ImportModel {

    /**
     * The internal id of the imported entity.
     */
    public static final Function<EntityImportModel<?>, EntityId> TO_ENTITY_ID =
            input -> input == null ? null : input.getEntity().getEntityId();

    /**
     * Created with the model and never replaced, so getEntity always returns the same bean, and
     * its fields are filled through that bean.
     */
    private final EntityImportBean<T> _entity = new EntityImportBean<>();
    private PersonId _adminId;

    @Nonnull
    public EntityImportBean<T> getEntity() {
        return _entity;
    }

    /**
     * Id in the import source.
     */
    @CheckForNull
    public T getExternalId() {
        // Reads through to the bean, so an id set through getEntity() shows up here.
        return _entity.getExternalId();
    }

    /**
     * The imported admin of the entity, null if the import source names none.
     */
    @CheckForNull
    public PersonId getAdminId() {
        return _adminId;
    }

    public void setAdminId(@Nullable final PersonId adminId) {
        _adminId = adminId;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("entity", _entity).add("adminId", _adminId).toString();
    }
}
