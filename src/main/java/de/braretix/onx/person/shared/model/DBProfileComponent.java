package de.braretix.onx.person.shared.model;

import com.google.common.base.Function;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.ComponentPosition;

import java.io.Serializable;

import javax.annotation.Nullable;

/**
 * A component (e.g. the contacts) of a person's profile with its place on the profile page and
 * whether it is shown (table row).
 */
public class DBProfileComponent implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Gives the component type; null stays null.
     */
    public static final Function<DBProfileComponent, ComponentType> TO_COMPONENT_TYPE = new Function<DBProfileComponent, ComponentType>() {
        @Override
        public ComponentType apply(@Nullable final DBProfileComponent input) {
            return input != null ? input.getComponentType() : null;
        }
    };

    private PersonId _parentId;
    private ComponentType _componentType;
    private ComponentPosition _position;
    private int _order;
    /**
     * New rows are visible unless set otherwise; the order starts at 0 and the other fields start
     * as null.
     */
    private boolean _visible = true;

    /**
     * All fields stay at their defaults until the persistence layer calls the setters.
     */
    public DBProfileComponent() {
        // for the persistence layer
    }

    /**
     * @return the person whose profile the component belongs to
     */
    public PersonId getParentId() {
        return _parentId;
    }

    /**
     * getParentId and getPersonId read this one field, so setting it changes both.
     */
    public void setParentId(final PersonId parentId) {
        _parentId = parentId;
    }

    /**
     * @return the person whose profile the component belongs to, same as {@link #getParentId()}
     */
    public PersonId getPersonId() {
        return _parentId;
    }

    public ComponentType getComponentType() {
        return _componentType;
    }

    public void setComponentType(final ComponentType componentType) {
        _componentType = componentType;
    }

    public ComponentPosition getPosition() {
        return _position;
    }

    public void setPosition(final ComponentPosition position) {
        _position = position;
    }

    public int getOrder() {
        return _order;
    }

    public void setOrder(final int order) {
        _order = order;
    }

    public boolean isVisible() {
        return _visible;
    }

    public void setVisible(final boolean visible) {
        _visible = visible;
    }

    @Override
    public String toString() {
        return "DBProfileComponent[" + _parentId + ", " + _componentType + ", " + _position + ", " + _order + ", " + _visible + "]";
    }
}
