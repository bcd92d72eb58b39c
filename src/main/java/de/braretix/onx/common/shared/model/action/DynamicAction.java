package de.braretix.onx.common.shared.model.action;

import de.braretix.onx.common.shared.model.component.ComponentType;

import javax.annotation.Nonnull;

/**
 * An action with a parameter, for example ENTITY_CREATE for one entity type. It is created by its
 * {@link DynamicActionCreator}.
 */
public final class DynamicAction implements Action<ComponentType> {

    private static final long serialVersionUID = 1L;

    private DynamicActionCreator _creator;

    private String _parameter;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    DynamicAction() {
        // For serialization
    }

    /**
     * The constructor is package-private, so code outside this package obtains actions only
     * through a DynamicActionCreator.
     */
    DynamicAction(@Nonnull final DynamicActionCreator creator, @Nonnull final String parameter) {
        _creator = creator;
        _parameter = parameter;
    }

    /**
     * @return the creator of this action
     */
    @Nonnull
    public DynamicActionCreator getCreator() {
        return _creator;
    }

    /**
     * @return the parameter of this action
     */
    @Nonnull
    public String getParameter() {
        return _parameter;
    }

    /**
     * Dynamic actions belong to no component.
     */
    @Override
    public ComponentType getComponentType() {
        return null;
    }

    @Override
    public boolean isReadAction() {
        return false;
    }

    @Override
    public String getName() {
        // The name is the creator's alone. The parameter shows only in toString and in equality.
        return _creator.getName();
    }

    @Override
    public int hashCode() {
        // This uses the same two fields as equals, so equal actions always hash alike.
        return 31 * _creator.hashCode() + _parameter.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DynamicAction)) {
            return false;
        }
        final DynamicAction other = (DynamicAction) obj;
        // Creators are compared with ==, so two actions are equal only when they hold the same
        // creator instance and equal parameter strings.
        return _creator == other._creator && _parameter.equals(other._parameter);
    }

    @Override
    public String toString() {
        return getName() + "(" + _parameter + ")";
    }
}
