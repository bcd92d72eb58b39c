/*
 * Serves HTTP endpoints that read an item's like status, list its likers and set the caller's
 * like. Each handler passes the item id and the caller's authorization context to LikeService,
 * then turns the results into API models through the converter factories. Setting a like writes
 * through the service first and then reads the status back by the same path as the read endpoint,
 * so both endpoints return the stored state.
 */
package de.braretix.connect.api.like.controller;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.connect.api.common.exception.NoSuchElementApiException;
import de.braretix.connect.api.common.exception.RequestParameterMissingException;
import de.braretix.connect.api.like.converter.LikeConverterFactory;
import de.braretix.connect.api.like.model.Like;
import de.braretix.connect.api.person.converter.PersonConverterFactory;
import de.braretix.connect.api.person.model.Person;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.shared.model.ListAndCountAndIndex;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.business.LikeService;
import de.braretix.onx.like.shared.model.LikeStatus;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("${api.root}/v1/like")
@Tag(name = "Like")
@ParametersAreNonnullByDefault
public class LikeController
{
    @Autowired
    private LikeConverterFactory _converterFactory;

    @Autowired
    private LikeService _likeService;

    @Autowired
    private PersonConverterFactory _personConverterFactory;

    @Nonnull
    @ResponseBody
    @RequestMapping(value = "/{itemId}", method = RequestMethod.GET)
    @Operation(description = "Returns information about the like status of a single item.")
    public Like getLike(@PathVariable("itemId") final ItemId itemId,
            @AuthorizedContext final SearchAuthorizationCheckContext authContext)
    {
        return getLikeInternal(itemId, authContext);
    }

    @Nonnull
    @ResponseBody
    @RequestMapping(value = "/{itemId}/likers", method = RequestMethod.GET)
    @Operation(description = "Returns all likers of the given item.")
    public List<Person> getLikers(@PathVariable("itemId") final ItemId itemId,
            @RequestParam(value = "offset", required = false, defaultValue = "0") int offset,
            @RequestParam(value = "count", required = false, defaultValue = "1000") int limit,
            @AuthorizedContext final SearchAuthorizationCheckContext authContext)
    {
        // The request parameter "count" arrives here as limit; with no parameters the service is
        // asked for offset 0 and at most 1000 likers.
        final ListAndCountAndIndex<PersonTeaserModel> allLikers = _likeService.getAllLikers(itemId, offset, limit, authContext);
        // Each teaser is converted with the person converter and collected into an immutable list,
        // in the order the service returned them.
        return allLikers.stream()
            .map(_personConverterFactory.converter())
            .collect(ImmutableList.toImmutableList());
    }

    @Nonnull
    private Like getLikeInternal(final ItemId itemId, final SearchAuthorizationCheckContext authContext)
    {
        // The service takes a set of ids, so a one-element set is built and its single entry is
        // looked up again afterwards.
        final Map<ItemId, LikeStatus> likes =
                _likeService.getLikes(ImmutableSet.of(itemId), authContext);
        final LikeStatus likeStatus = likes.get(itemId);
        // A missing entry for the id is reported as the API's not-found error rather than
        // converted, even though the converter would map null to Like.EMPTY.
        if (likeStatus == null)
        {
            throw new NoSuchElementApiException();
        }
        return _converterFactory.converter()
            .apply(likeStatus);
    }

    @Nonnull
    @ResponseBody
    @RequestMapping(value = "/{itemId}", method = RequestMethod.PUT)
    @Operation(description = "Sets the like value of the given item and returns the new like information.")
    public Like setLike(@PathVariable("itemId") final ItemId itemId,
            @Nullable @RequestBody(required = false) final Boolean like,
            @AuthorizedContext final SearchAuthorizationCheckContext authContext)
    {
        // The body is a bare JSON boolean that is optional at the binding level, so an absent body
        // arrives as null and is rejected here with a missing-parameter error.
        if (like == null)
        {
            throw new RequestParameterMissingException("Missing parameter 'like'");
        }
        // The write must come before the read, because the returned Like is fetched after the
        // change and so shows the new count and permissions.
        _likeService.setLikeAndSubscription(itemId, like, authContext);
        return getLikeInternal(itemId, authContext);
    }
}
