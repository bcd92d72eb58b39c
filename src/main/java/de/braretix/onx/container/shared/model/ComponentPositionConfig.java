/*
 * Holds how one component type is laid out on an entity page: its position, its order there,
 * whether it is shown, the role names allowed to write in it, the roles offered for that choice
 * and an optional replacement title. The three static Guava helpers let callers filter the visible
 * configs and key or sort them by position or order; each turns a null input into false or null
 * instead of failing. The width is not stored but read from the position, so the two cannot
 * disagree. Apart from the customized title, no field has a setter.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.common.shared.model.component.ComponentType;

import java.io.Serializable;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The placement and settings of a component of an entity: position, order, visibility, the roles
 * that may write in it (and those that could be chosen) and a title that replaces the default one.
 */
public class ComponentPositionConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A null element counts as hidden, so filtering with this predicate also drops nulls.
     */
    public static final Predicate<ComponentPositionConfig> IS_VISIBLE = new Predicate<ComponentPositionConfig>() {
        @Override
        public boolean apply(@Nullable final ComponentPositionConfig input) {
            return input != null && input.isVisible();
        }
    };

    public static final Function<ComponentPositionConfig, ComponentPosition> POSITION_FUNCTION =
            new Function<ComponentPositionConfig, ComponentPosition>() {
                @Override
                public ComponentPosition apply(@Nullable final ComponentPositionConfig input) {
                    // A null element yields a null position rather than an exception.
                    return input != null ? input.getPosition() : null;
                }
            };

    public static final Function<ComponentPositionConfig, Integer> ORDER_FUNCTION = new Function<ComponentPositionConfig, Integer>() {
        @Override
        public Integer apply(@Nullable final ComponentPositionConfig input) {
            // Boxes the int order so it can serve as an object key; a null element gives null.
            return input != null ? Integer.valueOf(input.getOrder()) : null;
        }
    };

    private ComponentType _type;
    private ComponentPosition _position;
    /**
     * Only a ranking value; no range or uniqueness among configs is checked here.
     */
    private int _order;
    private boolean _visible;
    /**
     * Plain role names, not AuthorityModel values, so they are matched as strings.
     */
    private ImmutableSet<String> _openFor;
    private ImmutableSet<AuthorityModel> _availableRolesToOpenFor;
    private String _customizedTitle;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected ComponentPositionConfig() {
        // For serialization
    }

    public ComponentPositionConfig(@Nonnull final ComponentType type, @Nonnull final ComponentPosition position, final int order,
            final boolean visible, @Nonnull final Set<String> openFor,
            @Nonnull final Iterable<? extends AuthorityModel> availableRolesToOpenFor, @Nullable final String customizedTitle) {
        _type = type;
        _position = position;
        _order = order;
        _visible = visible;
        // copyOf takes a snapshot, so later changes to the caller's collections do not reach this
        // config, and a null element in either one makes copyOf throw.
        _openFor = ImmutableSet.copyOf(openFor);
        _availableRolesToOpenFor = ImmutableSet.copyOf(availableRolesToOpenFor);
        _customizedTitle = customizedTitle;
    }

    @Nonnull
    public ComponentType getType() {
        return _type;
    }

    @Nonnull
    public ComponentPosition getPosition() {
        return _position;
    }

    @Nonnull
    public ComponentWidth getWidth() {
        // Derived on each call, e.g. CENTER gives WIDE and TOP_LEFT gives NARROW.
        return _position.getWidth();
    }

    public int getOrder() {
        return _order;
    }

    public boolean isVisible() {
        return _visible;
    }

    /**
     * @return the names of the roles that may write in the component
     */
    @Nonnull
    public ImmutableSet<String> getOpenFor() {
        return _openFor;
    }

    @Nonnull
    public ImmutableSet<AuthorityModel> getAvailableRolesToOpenFor() {
        return _availableRolesToOpenFor;
    }

    @CheckForNull
    public String getCustomizedTitle() {
        return _customizedTitle;
    }

    /**
     * The only mutator; null leaves the component without a replacement title.
     */
    public void setCustomizedTitle(@Nullable final String customizedTitle) {
        _customizedTitle = customizedTitle;
    }

    @Override
    public String toString() {
        // Appends ", hidden" only for invisible configs, e.g. a hidden center component at order 2
        // prints as ComponentPositionConfig[<type>, CENTER, 2, hidden].
        return "ComponentPositionConfig[" + _type + ", " + _position + ", " + _order + (_visible ? "" : ", hidden") + "]";
    }
}
