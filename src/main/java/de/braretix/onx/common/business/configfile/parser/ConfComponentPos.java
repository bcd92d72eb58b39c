/*
 * Immutable node pairing one `ComponentPosition` with the component types placed there.
 * `ConfFileReader.readComponents` builds one of these per key of a COMPONENTS entry, keeping the
 * file position for error messages.
 */
package de.braretix.onx.common.business.configfile.parser;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.business.configfile.AbstractConfNode;
import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.container.shared.model.ComponentPosition;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The components of one position of a page, in their order.
 */
public final class ConfComponentPos extends AbstractConfNode {

    private final ComponentPosition _componentPosition;

    /**
     * Keeps the order of the JSON list, since the components of a position appear in that order.
     */
    private final ImmutableList<ConfComponentType> _componentTypes;

    public ConfComponentPos(@Nullable final ConfFilePosition pos, @Nonnull final ComponentPosition componentPosition,
            @Nonnull final ImmutableList<ConfComponentType> componentTypes) {
        super(pos);
        _componentPosition = componentPosition;
        _componentTypes = componentTypes;
    }

    @Nonnull
    public ComponentPosition getComponentPosition() {
        return _componentPosition;
    }

    @Nonnull
    public ImmutableList<ConfComponentType> getComponentTypes() {
        return _componentTypes;
    }
}
