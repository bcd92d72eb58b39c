/*
 * Immutable API view of an item's like state: whether the caller likes it, the total count, the
 * recent likers and the actions the caller may take.
 */
package de.braretix.connect.api.like.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.connect.api.common.model.Action;
import de.braretix.connect.api.person.model.Person;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

public class Like
{
    /**
     * Shared default used when no status is available; its empty collections cannot be modified.
     */
    public static final Like EMPTY = new Like(false, 0, ImmutableList.of(), ImmutableSet.of());

    private final boolean _iLike;
    private final int _likeCount;
    private final List<Person> _recentLikers;
    private final Set<Action> _may;

    public Like(final boolean iLike, final int likeCount, @Nonnull final List<Person> recentLikers,
            @Nonnull final Set<Action> may)
    {
        _iLike = iLike;
        _likeCount = likeCount;
        // Guava copies detach this object from the caller's list and set, so later changes to
        // those don't show here; null elements are rejected.
        _recentLikers = ImmutableList.copyOf(recentLikers);
        _may = ImmutableSet.copyOf(may);
    }

    public boolean isiLike()
    {
        return _iLike;
    }

    public int getLikeCount()
    {
        return _likeCount;
    }

    @Nonnull
    public List<Person> getRecentLikers()
    {
        return _recentLikers;
    }

    @Nonnull
    public Set<Action> getMay()
    {
        return _may;
    }
}
