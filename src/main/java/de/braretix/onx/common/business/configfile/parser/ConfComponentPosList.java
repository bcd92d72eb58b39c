/*
 * Statement pairing a parsed path with the components placed at each position on the pages that
 * path matches. `ConfFileReader` builds it from one COMPONENTS key and its map of positions.
 */
package de.braretix.onx.common.business.configfile.parser;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.business.configfile.ConfFilePosition;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An entry of the COMPONENTS of the configuration file: the components of the pages the path matches,
 * per position.
 */
public final class ConfComponentPosList extends ConfStatement {

    private final ImmutableList<ConfPathElement> _path;

    private final ImmutableList<ConfComponentPos> _componentPos;

    public ConfComponentPosList(@Nullable final ConfFilePosition pos, @Nonnull final ImmutableList<ConfPathElement> path,
            @Nonnull final ImmutableList<ConfComponentPos> componentPos) {
        super(pos);
        _path = path;
        _componentPos = componentPos;
    }

    @Nonnull
    public ImmutableList<ConfPathElement> getPath() {
        return _path;
    }

    @Nonnull
    public ImmutableList<ConfComponentPos> getComponentPos() {
        return _componentPos;
    }

    /**
     * Double dispatch: `ConfFileReader.add` calls `addTo` on every statement, and each subclass
     * picks the matching `ConfFileNode` method, here `addComponentPosList`.
     */
    @Override
    public void addTo(final ConfFileNode n) {
        n.addComponentPosList(this);
    }
}
