package de.braretix.onx.like.shared.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticItemAction;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * The likes of an item as seen by the current user.
 */
public class LikeStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Nobody likes, and the user may do nothing.
     */
    public static final LikeStatus EMPTY = new LikeStatus(false, ImmutableSet.<Action> of(), 0,
            ImmutableList.<PersonTeaserModel> of());

    private boolean _doILike;

    private ImmutableSet<Action> _permissions;

    private int _likeCount;

    private ImmutableList<PersonTeaserModel> _recentLikers;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    LikeStatus() {
    }

    public LikeStatus(final boolean doILike, @Nonnull final ImmutableSet<Action> permissions, final int likeCount,
            @Nonnull final ImmutableList<PersonTeaserModel> recentLikers) {
        _doILike = doILike;
        _permissions = permissions;
        _likeCount = likeCount;
        _recentLikers = recentLikers;
    }

    public boolean isDoILike() {
        return _doILike;
    }

    @Nonnull
    public ImmutableSet<Action> getPermissions() {
        return _permissions;
    }

    public int getLikeCount() {
        return _likeCount;
    }

    /**
     * @return some persons who like the item, never the current user
     */
    @Nonnull
    public ImmutableList<PersonTeaserModel> getRecentLikers() {
        return _recentLikers;
    }

    /**
     * @return true if the user may like the item (when not liking it yet) or unlike it (when liking it)
     */
    public boolean mayLikeOrUnlike() {
        return _permissions.contains(_doILike ? StaticItemAction.UNLIKE_UNSUBSCRIBE : StaticItemAction.LIKE_SUBSCRIBE);
    }
}
