/*
 * Builds the function that turns a service-level LikeStatus into the API Like model, converting
 * recent likers with the person converter and translating item permissions into resource actions.
 */
package de.braretix.connect.api.like.converter;

import com.google.common.collect.ImmutableSet;

import de.braretix.connect.api.common.model.Action;
import de.braretix.connect.api.common.model.ResourceAction;
import de.braretix.connect.api.like.model.Like;
import de.braretix.connect.api.person.converter.PersonConverterFactory;
import de.braretix.connect.api.person.model.Person;
import de.braretix.onx.common.shared.model.action.StaticItemAction;
import de.braretix.onx.like.shared.model.LikeStatus;

import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LikeConverterFactory
{
    @Autowired
    private PersonConverterFactory _personConverterFactory;

    @Nonnull
    public Function<LikeStatus, Like> converter()
    {
        return likeStatus -> {
            // A null status maps to Like.EMPTY: not liked, zero likes, no likers and no actions.
            if (likeStatus == null)
            {
                return Like.EMPTY;
            }
            final boolean iLike = likeStatus.isDoILike();
            final int likeCount = likeStatus.getLikeCount();
            // The person converter is fetched once per status conversion and applied to each
            // recent liker in order.
            final List<Person> recentLikers = likeStatus.getRecentLikers()
                .stream()
                .map(_personConverterFactory.converter())
                .collect(Collectors.toList());

            // Only two permissions are translated: LIKE_SUBSCRIBE becomes LIKE and
            // UNLIKE_UNSUBSCRIBE becomes UNLIKE. Any other permission is dropped, and a status
            // holding both yields both actions.
            final ImmutableSet.Builder<Action> mayBuilder = ImmutableSet.builder();
            if (likeStatus.getPermissions()
                .contains(StaticItemAction.LIKE_SUBSCRIBE))
            {
                mayBuilder.add(ResourceAction.LIKE);
            }
            if (likeStatus.getPermissions()
                .contains(StaticItemAction.UNLIKE_UNSUBSCRIBE))
            {
                mayBuilder.add(ResourceAction.UNLIKE);
            }
            final Set<Action> may = mayBuilder.build();

            return new Like(iLike, likeCount, recentLikers, may);
        };
    }
}
