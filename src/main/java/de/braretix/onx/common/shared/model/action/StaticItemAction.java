package de.braretix.onx.common.shared.model.action;

import de.braretix.onx.common.shared.model.component.ComponentType;

/**
 * The actions that apply to items of any type.
 */
public enum StaticItemAction implements Action<ComponentType> {
    LIKE_SUBSCRIBE,
    /**
     * The only read action among the item actions; the other two use the constructor that passes
     * false.
     */
    LIKE_SUBSCRIBE_READ(true),
    UNLIKE_UNSUBSCRIBE;

    private final boolean _readAction;

    private StaticItemAction() {
        this(false);
    }

    private StaticItemAction(final boolean readAction) {
        _readAction = readAction;
    }

    /**
     * Item actions belong to no component.
     */
    @Override
    public ComponentType getComponentType() {
        // Always null, so callers must handle a missing component type.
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
