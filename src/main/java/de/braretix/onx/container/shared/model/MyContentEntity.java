/*
 * Serializable value object for one menu entry of the user's content. The constructor stores the
 * five values as given and the getters return them unchanged. There are no setters, so after
 * construction the fields are filled only by the protected constructor plus serialization.
 */
package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;

import java.io.Serializable;

import javax.annotation.Nullable;

/**
 * An entity of the current user as listed in the menu: id, type, name and dates.
 */
public class MyContentEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private EntityId _id;

    private EntityType _type;

    private String _name;

    /**
     * Null when the entity has no start date. The constructor accepts null here, and getStartAt
     * passes it on unchanged.
     */
    private DateWithoutTimezone _startAt;

    private DateWithoutTimezone _endAt;

    protected MyContentEntity() {
        // for GWT serialization
    }

    /**
     * Stores the arguments without null checks or copies. Only the two dates are marked nullable,
     * e.g. an entity with a start date but no end date.
     */
    public MyContentEntity(final EntityId id, final EntityType type, final String name,
            @Nullable final DateWithoutTimezone startAt, @Nullable final DateWithoutTimezone endAt) {
        _id = id;
        _type = type;
        _name = name;
        _startAt = startAt;
        _endAt = endAt;
    }

    public EntityId getId() {
        return _id;
    }

    public EntityType getType() {
        return _type;
    }

    public String getName() {
        return _name;
    }

    @Nullable
    public DateWithoutTimezone getStartAt() {
        return _startAt;
    }

    @Nullable
    public DateWithoutTimezone getEndAt() {
        return _endAt;
    }
}
