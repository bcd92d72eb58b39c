/*
 * Immutable pair of a component type and the position it takes on a profile. It does not override
 * equals or hashCode, so two instances with the same values are not equal.
 */
package de.braretix.onx.person.business.model;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.ComponentPosition;

import javax.annotation.Nonnull;

/**
 * A component the configuration allows on a profile, and where it goes.
 */
public final class ProfileAllowedComponent {

    private final ComponentType _componentType;
    private final ComponentPosition _position;

    public ProfileAllowedComponent(@Nonnull final ComponentType componentType, @Nonnull final ComponentPosition position) {
        _componentType = componentType;
        _position = position;
    }

    @Nonnull
    public ComponentType getComponentType() {
        return _componentType;
    }

    @Nonnull
    public ComponentPosition getPosition() {
        return _position;
    }
}
