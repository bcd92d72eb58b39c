package de.braretix.onx.like.presentation.shared;

import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.common.shared.model.ListAndCountAndIndex;
import de.braretix.onx.container.shared.model.FailedAndSuccessfulActionsDetails;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.shared.model.LikeStatus;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.like.shared.model.SubscriptionStatus;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * This is the controller for a like and subscribe view.
 * 
 */
@RemoteServiceRelativePath(LikeController.URL)
@ParametersAreNonnullByDefault
public interface LikeController extends RemoteService {

    /**
     * Relative RPC path that both the servlet mapping and the client proxy resolve against.
     */
    public static final String URL = "/like";

    /**
     * Add a "Like" from or revoke a "Like" to an entry.
     * 
     * @param id
     *            The id to like/unlike.
     * @param like
     *            If you should like or revoke your like.
     * @return The person's like information, for recentLikers, likeCount and (of course) liked.
     */
    @Nonnull
    LikeStatus setLikeAndSubscription(ItemId id, boolean like);

    /**
     * Returns all likes for the provided ids
     * 
     * @param ids
     * @return LikeStatus for each id in result map.
     */
    @Nonnull
    Map<ItemId, LikeStatus> getLikes(ImmutableSet<ItemId> ids);

    /**
     * 
     * @param id
     * @return like status for given id.
     */
    @CheckForNull
    LikeStatus getLike(ItemId id);

    /**
     * Get all likers for the provided like id.
     * 
     * @param id
     *            id to query
     * @param offset
     *            get likers after this index
     * @param limit
     *            maximum number of elements to return
     * @return A list with a total count of all likers, and a list of persons
     *         after the provided offset.
     */
    @Nonnull
    ListAndCountAndIndex<PersonTeaserModel> getAllLikers(ItemId id, int offset, int limit);

    /**
     * Sets one subscription state for every id and reports per id which changes succeeded and
     * which failed, so one bad id does not abort the rest.
     */
    @Nonnull
    FailedAndSuccessfulActionsDetails<ItemId, SubscriptionStatus> setSubscriptionsState(
            ImmutableSet<ItemId> ids, SubscriptionState state
    );
}
