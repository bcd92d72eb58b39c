/*
 * Holds one stored status row, filled through its setters, and turns it into an EntityStatus
 * through toEntityStatus. IbatisEntityVersionDAO keys these rows by getId and attaches the
 * converted status to the versions it loads.
 */
package de.braretix.onx.container.integration.persistence.model;

import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityType;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * The stored form of an {@link EntityStatus} (table of the statuses configured per entity type).
 */
public class DBEntityStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private EntityStatusId _id;
    private EntityType _entityType;
    private String _statusName;
    /**
     * Sort position of the status, copied into EntityStatus unchanged.
     */
    private int _order;
    /**
     * The default, published and archived flags are separate booleans, and this class does not
     * limit how many of them are set.
     */
    private boolean _defaultStatus;
    private boolean _publishedStatus;
    private boolean _archivedStatus;
    /**
     * Kept only on this row; toEntityStatus does not pass it on.
     */
    private String _iconType;

    public EntityStatusId getId() {
        return _id;
    }

    public void setId(final EntityStatusId id) {
        _id = id;
    }

    public EntityType getEntityType() {
        return _entityType;
    }

    public void setEntityType(final EntityType entityType) {
        _entityType = entityType;
    }

    public String getStatusName() {
        return _statusName;
    }

    public void setStatusName(final String statusName) {
        _statusName = statusName;
    }

    public int getOrder() {
        return _order;
    }

    public void setOrder(final int order) {
        _order = order;
    }

    public boolean isDefaultStatus() {
        return _defaultStatus;
    }

    public void setDefaultStatus(final boolean defaultStatus) {
        _defaultStatus = defaultStatus;
    }

    public boolean isPublishedStatus() {
        return _publishedStatus;
    }

    public void setPublishedStatus(final boolean publishedStatus) {
        _publishedStatus = publishedStatus;
    }

    public boolean isArchivedStatus() {
        return _archivedStatus;
    }

    public void setArchivedStatus(final boolean archivedStatus) {
        _archivedStatus = archivedStatus;
    }

    /**
     * @return the name of the icon shown for the status
     */
    public String getIconType() {
        return _iconType;
    }

    public void setIconType(final String iconType) {
        _iconType = iconType;
    }

    /**
     * @return the status of this row
     */
    @Nonnull
    public EntityStatus toEntityStatus() {
        // Each field except the icon type goes into a new EntityStatus, in the order id, entity
        // type, name and order, then the default, published and archived flags; each call builds a
        // fresh object.
        return new EntityStatus(_id, _entityType, _statusName, _order, _defaultStatus, _publishedStatus, _archivedStatus);
    }
}
