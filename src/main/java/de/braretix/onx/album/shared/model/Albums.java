package de.braretix.onx.album.shared.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ModuleData;

import javax.annotation.Nonnull;

/**
 * The album module of an item: some random images of its albums and the user's permissions.
 */
public class Albums implements ModuleData {

    private static final long serialVersionUID = 1L;

    private GlobalId _parentId;

    private ImmutableList<AlbumImage> _randomImages;

    /**
     * No default, unlike Album; the no-argument constructor leaves both collections null, and
     * hasData needs them set.
     */
    private ImmutableSet<Action> _may;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    Albums() {
    }

    /**
     * Keeps the given collections as they are; they are Guava immutable types.
     */
    public Albums(@Nonnull final GlobalId parentId, @Nonnull final ImmutableList<AlbumImage> randomImages,
            @Nonnull final ImmutableSet<Action> may) {
        _parentId = parentId;
        _randomImages = randomImages;
        _may = may;
    }

    @Nonnull
    public GlobalId getParentId() {
        return _parentId;
    }

    @Nonnull
    public ImmutableList<AlbumImage> getRandomImages() {
        return _randomImages;
    }

    @Nonnull
    public ImmutableSet<Action> getMay() {
        return _may;
    }

    /**
     * The module is shown when there are images or the user may add some.
     */
    @Override
    public boolean hasData() {
        // Example: no images and no ALBUM_CREATE gives false; one image alone, or the permission
        // alone, gives true.
        return !_randomImages.isEmpty() || _may.contains(StaticAction.ALBUM_CREATE);
    }
}
