/*
 * Mutable bean for a stored component of an entity page. It is built either through the full
 * constructor or by the persistence layer through the no-arg constructor and the setters. Its
 * collections are held as Guava immutable copies that start empty, and the constructor and setter
 * keep them non-null, so callers cannot change the stored state through the getters. The title
 * stays null unless it was customized.
 */
package de.braretix.onx.container.shared.model.db;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.ComponentPosition;
import de.braretix.onx.container.shared.model.EntityId;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The stored placement and settings of a component of an entity.
 */
public class DBEntityComponent implements Serializable {

    private static final long serialVersionUID = 1L;

    private EntityId _parentId;
    private ComponentType _componentType;
    private ComponentPosition _position;
    private int _order;
    private boolean _visible;
    /**
     * Starts empty, so a bean built through the no-arg constructor reports no writing roles rather
     * than null.
     */
    private ImmutableSet<String> _openForAuthNames = ImmutableSet.of();
    /**
     * Only the full constructor sets this; with no setter, a bean filled through setters keeps the
     * empty list.
     */
    private ImmutableList<AuthorityModel> _availableAuthorities = ImmutableList.of();
    private String _customizedTitle;

    /**
     * Leaves the other fields null, zero or false until the setters run.
     */
    public DBEntityComponent() {
        // for the persistence layer
    }

    public DBEntityComponent(@Nonnull final EntityId parentId, @Nonnull final ComponentType componentType,
            @Nonnull final ComponentPosition position, final int order, final boolean visible, @Nonnull final Set<String> openForAuthNames,
            @Nonnull final List<AuthorityModel> availableAuthorities, @Nullable final String customizedTitle) {
        _parentId = parentId;
        _componentType = componentType;
        _position = position;
        _order = order;
        _visible = visible;
        // copyOf takes a snapshot, so later changes to the caller's set do not reach this bean. A
        // null set throws NullPointerException here, unlike in setOpenForAuthNames.
        _openForAuthNames = ImmutableSet.copyOf(openForAuthNames);
        _availableAuthorities = ImmutableList.copyOf(availableAuthorities);
        _customizedTitle = customizedTitle;
    }

    /**
     * @return the entity the component belongs to
     */
    public EntityId getParentId() {
        return _parentId;
    }

    public void setParentId(final EntityId parentId) {
        _parentId = parentId;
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

    /**
     * @return the names of the roles that may write in the component
     */
    @Nonnull
    public ImmutableSet<String> getOpenForAuthNames() {
        return _openForAuthNames;
    }

    public void setOpenForAuthNames(@Nullable final Set<String> openForAuthNames) {
        // Null is stored as an empty set, so passing null or an empty set both leave no writing
        // roles.
        _openForAuthNames = openForAuthNames != null ? ImmutableSet.copyOf(openForAuthNames) : ImmutableSet.<String>of();
    }

    /**
     * @return the roles that could be chosen to write in the component
     */
    @Nonnull
    public ImmutableList<AuthorityModel> getAvailableAuthorities() {
        return _availableAuthorities;
    }

    /**
     * Null when no custom title was set.
     */
    @CheckForNull
    public String getCustomizedTitle() {
        return _customizedTitle;
    }

    public void setCustomizedTitle(@Nullable final String customizedTitle) {
        _customizedTitle = customizedTitle;
    }
}
