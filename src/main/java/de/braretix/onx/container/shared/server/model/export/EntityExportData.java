/*
 * A mutable bean holding one exported entity, filled through setters and read through getters. The
 * create date is copied on the way in and on the way out, so neither the caller's Date nor a
 * returned one can change the stored value. The other fields are stored as given.
 */
package de.braretix.onx.container.shared.server.model.export;

import java.util.Date;

import javax.annotation.CheckForNull;

/**
 * One row of the export of new entities; every property is one column.
 */
public class EntityExportData {

    private String _entityId;

    private String _entityType;

    private String _name;

    private Date _createDate;

    private String _creatorId;

    /**
     * A primitive field, so an unset count reads as 0 rather than null.
     */
    private int _memberCount;

    public String getEntityId() {
        return _entityId;
    }

    public void setEntityId(final String entityId) {
        _entityId = entityId;
    }

    public String getEntityType() {
        return _entityType;
    }

    public void setEntityType(final String entityType) {
        _entityType = entityType;
    }

    public String getName() {
        return _name;
    }

    public void setName(final String name) {
        _name = name;
    }

    public Date getCreateDate() {
        // Returns a fresh Date on each call, so mutating the returned object leaves the stored
        // date unchanged; null stays null.
        return _createDate != null ? new Date(_createDate.getTime()) : null;
    }

    public void setCreateDate(final Date createDate) {
        // Copying here decouples the stored date from the caller's object, which could otherwise
        // be changed after the call.
        _createDate = createDate != null ? new Date(createDate.getTime()) : null;
    }

    /**
     * The id of the person who created the entity (its first admin); null when unknown.
     */
    @CheckForNull
    public String getCreatorId() {
        return _creatorId;
    }

    public void setCreatorId(final String creatorId) {
        _creatorId = creatorId;
    }

    public int getMemberCount() {
        return _memberCount;
    }

    public void setMemberCount(final int memberCount) {
        _memberCount = memberCount;
    }
}
