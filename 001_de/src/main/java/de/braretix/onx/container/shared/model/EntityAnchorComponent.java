package de.braretix.onx.container.shared.model;

import com.google.common.base.Optional;

import de.braretix.onx.common.shared.model.component.ComponentType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The parts of an entity that carry anchors (headings that can be linked to).
 */
public enum EntityAnchorComponent {

    DESCRIPTION,

    INFO_WIDGET,

    WIKI_EDITOR,

    MULTI_WIKI;

    /**
     * @return the part of the component type, absent for a component without anchors
     */
    @Nonnull
    public static Optional<EntityAnchorComponent> fromComponentType(@Nullable final ComponentType componentType) {
        return componentType != null ? Optional.fromNullable(safeValueOf(componentType.getName())) : Optional.<EntityAnchorComponent>absent();
    }

    /**
     * @return the part of the name, or null for an unknown name
     */
    @CheckForNull
    public static EntityAnchorComponent safeValueOf(@Nullable final String name) {
        for (final EntityAnchorComponent c : values()) {
            if (c.name().equals(name)) {
                return c;
            }
        }
        return null;
    }
}
