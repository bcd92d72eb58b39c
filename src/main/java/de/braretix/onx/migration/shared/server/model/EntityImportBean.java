/*
 * Holds the mutable values of one imported entity. Every field starts as null, and each setter
 * accepts null and stores its argument without checks.
 */
package de.braretix.onx.migration.shared.server.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * The values of an imported entity.
 *
 * @param <T> type of the external id
 */
public class EntityImportBean<T> {

    private T _externalId;
    /**
     * The external id and the entity id are set on their own, so a bean can carry either one
     * without the other.
     */
    private EntityId _entityId;
    private String _name;
    /**
     * Start and end are stored separately with no ordering check, so an end before the start is
     * kept as given.
     */
    private DateWithoutTimezone _startAt;
    private DateWithoutTimezone _endAt;
    private TimeZone _timeZone;
    private String _location;

    /**
     * Id in the import source; null when the source entry has none.
     */
    @CheckForNull
    public T getExternalId() {
        return _externalId;
    }

    public void setExternalId(@Nullable final T externalId) {
        _externalId = externalId;
    }

    /**
     * Internal id, set once the entity was stored.
     */
    @CheckForNull
    public EntityId getEntityId() {
        return _entityId;
    }

    public void setEntityId(@Nullable final EntityId entityId) {
        _entityId = entityId;
    }

    @CheckForNull
    public String getName() {
        return _name;
    }

    public void setName(@Nullable final String name) {
        _name = name;
    }

    @CheckForNull
    public DateWithoutTimezone getStartAt() {
        return _startAt;
    }

    public void setStartAt(@Nullable final DateWithoutTimezone startAt) {
        _startAt = startAt;
    }

    @CheckForNull
    public DateWithoutTimezone getEndAt() {
        return _endAt;
    }

    public void setEndAt(@Nullable final DateWithoutTimezone endAt) {
        _endAt = endAt;
    }

    @CheckForNull
    public TimeZone getTimeZone() {
        return _timeZone;
    }

    public void setTimeZone(@Nullable final TimeZone timeZone) {
        _timeZone = timeZone;
    }

    @CheckForNull
    public String getLocation() {
        return _location;
    }

    public void setLocation(@Nullable final String location) {
        _location = location;
    }

    @Override
    public String toString() {
        // Includes every field, with unset ones shown as "null", since the helper is not told to
        // omit null values.
        return MoreObjects.toStringHelper(this).add("externalId", _externalId).add("entityId", _entityId)
                .add("name", _name).add("startAt", _startAt).add("endAt", _endAt).add("timeZone", _timeZone)
                .add("location", _location).toString();
    }
}
