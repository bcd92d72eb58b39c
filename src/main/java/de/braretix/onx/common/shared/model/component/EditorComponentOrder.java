/*
 * Lists the editor components in a fixed order, each tied to one StaticComponentType; walking
 * values() yields those types in that order.
 */
package de.braretix.onx.common.shared.model.component;

import javax.annotation.Nonnull;

/**
 * The editor components whose content can be sent along, in the order they are offered.
 */
public enum EditorComponentOrder {
    /**
     * Declaration order is the order, so moving a constant changes its position in values() and
     * its ordinal().
     */
    ENTITY_INFO(StaticComponentType.INFO_WIDGET),
    WIKI_EDITOR(StaticComponentType.WIKI_EDITOR),
    MULTI_WIKI(StaticComponentType.MULTI_WIKI),
    RAW_EDITOR1(StaticComponentType.RAW_EDITOR1),
    RAW_EDITOR2(StaticComponentType.RAW_EDITOR2),
    RAW_EDITOR3(StaticComponentType.RAW_EDITOR3),
    RAW_EDITOR4(StaticComponentType.RAW_EDITOR4);

    private final StaticComponentType _componentType;

    private EditorComponentOrder(@Nonnull final StaticComponentType componentType) {
        _componentType = componentType;
    }

    @Nonnull
    public StaticComponentType getComponentType() {
        return _componentType;
    }
}
