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

    WIKI_EDITOR,

    MULTI_WIKI,

    RAW_EDITOR1,

    RAW_EDITOR2,

    RAW_EDITOR3,

    RAW_EDITOR4;

    /**
     * @return the part of the component type, absent for a component without anchors
     */
    @Nonnull
    public static Optional<EntityAnchorComponent> fromComponentType(@Nullable final ComponentType componentType) {
        // Matches the component type's name against the constant names; a null type and an unknown
        // name both give absent.
        return componentType != null ? Optional.fromNullable(safeValueOf(componentType.getName())) : Optional.<EntityAnchorComponent>absent();
    }

    /**
     * @return the part of the name, or null for an unknown name
     */
    @CheckForNull
    public static EntityAnchorComponent safeValueOf(@Nullable final String name) {
        // Scans the constants instead of calling valueOf, so a null or unknown name returns null
        // instead of throwing.
        for (final EntityAnchorComponent c : values()) {
            // name() is the receiver, so a null argument simply does not match.
            if (c.name().equals(name)) {
                return c;
            }
        }
        return null;
    }
}
