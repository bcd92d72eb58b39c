/*
 * Holds one stored configuration, its JSON text and its change time. A no-arg constructor and
 * setters let the persistence layer fill it.
 */
package de.braretix.onx.profile.integration.persistence.ibatis;

import java.util.Date;

import org.joda.time.DateTime;

/**
 * The stored profile attributes configuration (table row): its JSON and when it was changed.
 */
public class ProfileAttributeConfigIbatisModel {

    private String _configJsonString;
    private Date _modifyDate;

    public ProfileAttributeConfigIbatisModel() {
        // for the persistence layer
    }

    public ProfileAttributeConfigIbatisModel(final String configJsonString, final DateTime modifyDate) {
        _configJsonString = configJsonString;
        // The Joda DateTime is converted to the java.util.Date the field holds; a null modifyDate
        // throws here.
        _modifyDate = modifyDate.toDate();
    }

    public String getConfigJsonString() {
        return _configJsonString;
    }

    public void setConfigJsonString(final String configJsonString) {
        _configJsonString = configJsonString;
    }

    public Date getModifyDate() {
        // Returns a copy so callers cannot change the stored date through the result; null stays
        // null.
        return _modifyDate != null ? new Date(_modifyDate.getTime()) : null;
    }

    public void setModifyDate(final Date modifyDate) {
        // Stores a copy of the given date, so later changes to the caller's Date do not reach this
        // object.
        _modifyDate = modifyDate != null ? new Date(modifyDate.getTime()) : null;
    }
}
