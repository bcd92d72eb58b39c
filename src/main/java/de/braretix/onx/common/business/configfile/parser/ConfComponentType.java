/*
 * Holds a resolved `ComponentType` together with its default visibility.
 * `ConfFileReader.readComponentType` creates it with visibility true unless the entry is a map
 * whose DEFAULT_VISIBLE is false; a plain string entry is always visible.
 */
package de.braretix.onx.common.business.configfile.parser;

import de.braretix.onx.common.business.configfile.AbstractConfNode;
import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.shared.model.component.ComponentType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A component placed by a COMPONENTS entry of the configuration file, and whether it is visible before
 * the admins change it.
 */
public final class ConfComponentType extends AbstractConfNode {

    private final ComponentType _componentType;

    private final boolean _defaultVisible;

    public ConfComponentType(@Nullable final ConfFilePosition pos, @Nonnull final ComponentType componentType, final boolean defaultVisible) {
        super(pos);
        _componentType = componentType;
        _defaultVisible = defaultVisible;
    }

    @Nonnull
    public ComponentType getComponentType() {
        return _componentType;
    }

    public boolean isDefaultVisible() {
        return _defaultVisible;
    }

    @Override
    public String toString() {
        // Prints only the SQL string for a visible component, and that string followed by
        // "[hidden]" for a hidden one.
        return _componentType.getSqlString() + (_defaultVisible ? "" : "[hidden]");
    }
}
