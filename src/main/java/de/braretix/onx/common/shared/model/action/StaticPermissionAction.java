/*
 * Defines the two actions on permission objects. READ is a read action and MANAGE is not; each
 * passes its flag explicitly because there is no no-argument constructor.
 */
package de.braretix.onx.common.shared.model.action;

import de.braretix.onx.common.shared.model.component.ComponentType;

/**
 * The actions on permission objects.
 */
public enum StaticPermissionAction implements Action<ComponentType> {
    READ(true),
    MANAGE(false);

    private final boolean _readAction;

    private StaticPermissionAction(final boolean readAction) {
        _readAction = readAction;
    }

    /**
     * Permission actions belong to no component.
     */
    @Override
    public ComponentType getComponentType() {
        return null;
    }

    @Override
    public boolean isReadAction() {
        return _readAction;
    }

    @Override
    public String getName() {
        return name();
    }
}
