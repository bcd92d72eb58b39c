package de.braretix.onx.container.business.impl;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.configfile.parser.ConfOption;
import de.braretix.onx.common.business.configfile.parser.ConfOptionsFor;
import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.ComponentPosition;

import javax.annotation.Nonnull;

/**
 * A component the configuration allows for an entity type: where it is placed by default, in which
 * order, whether it is visible by default, and the roles it may be opened for (the options of the
 * write right of the component).
 */
final class EntityTypeAllowedComponent {

    private final ComponentType _componentType;

    private final ComponentPosition _position;

    private final int _defaultOrder;

    private final ConfOptionsFor _options;

    private final boolean _defaultVisible;

    EntityTypeAllowedComponent(@Nonnull final ComponentType componentType, @Nonnull final ComponentPosition position,
            final int defaultOrder, @Nonnull final ConfOptionsFor options, final boolean defaultVisible) {
        _componentType = componentType;
        _position = position;
        _defaultOrder = defaultOrder;
        _options = options;
        _defaultVisible = defaultVisible;
    }

    @Nonnull
    ComponentType getComponentType() {
        return _componentType;
    }

    @Nonnull
    ComponentPosition getPosition() {
        return _position;
    }

    int getDefaultOrder() {
        return _defaultOrder;
    }

    @Nonnull
    ConfOptionsFor getOptions() {
        return _options;
    }

    boolean isDefaultVisible() {
        return _defaultVisible;
    }

    /**
     * The roles the component may be opened for, as shown to the user.
     */
    @Nonnull
    ImmutableSet<AuthorityModel> getOptionsAsAuthorityModels() {
        return FluentIterable.from(_options.getOptions().values()).transform(ConfOption.GET_AUTHORITY_MODEL).toSet();
    }
}
