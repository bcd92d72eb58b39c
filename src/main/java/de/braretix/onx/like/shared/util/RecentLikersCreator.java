package de.braretix.onx.like.shared.util;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.i18n.LocalizedMessages;
import de.braretix.onx.like.shared.i18n.LikeMessages;
import de.braretix.onx.like.shared.model.LikeStatus;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Creates the parts of a sentence like "You, Anna and 3 more like this" from a {@link LikeStatus}.
 * The sentence is a localized message with placeholders; the parts (the current user, the recent
 * likers and a link to the others) fill the placeholders in order.
 *
 * @param <T>
 *          the type of the parts
 */
public abstract class RecentLikersCreator<T> {

    private final LocalizedMessages _messages;

    protected RecentLikersCreator(@Nonnull final LocalizedMessages messages) {
        _messages = messages;
    }

    /**
     * @return the parts for an item that only the current user likes
     */
    @Nonnull
    protected abstract ImmutableList<T> onlyILike();

    /**
     * @return the part for the current user
     */
    @Nonnull
    protected abstract T youLike(@Nonnull String text);

    /**
     * @return the part for the likers that are not shown by name
     */
    @Nonnull
    protected abstract T moreLink(@Nonnull String text);

    /**
     * @return the part for a recent liker
     */
    @Nonnull
    protected abstract T otherLiker(@Nonnull PersonTeaserModel liker);

    /**
     * @return the placeholder for the i-th part in the sentence
     */
    @Nonnull
    protected abstract String placeholder(int i);

    /**
     * Puts the parts into the sentence.
     *
     * @param likeThisMsg
     *          the sentence with one placeholder for each part
     * @param recentLikers
     *          the parts in the order of the placeholders
     */
    @Nonnull
    protected abstract ImmutableList<? extends T> showRecentLikers(@Nonnull String likeThisMsg,
            @Nonnull ImmutableList<T> recentLikers);

    /**
     * @return the parts of the sentence, empty when nobody likes the item
     */
    @Nonnull
    public ImmutableList<? extends T> create(@Nonnull final LikeStatus likeStatus) {
        final LikeMessages messages = _messages.likeMessages();
        final ImmutableList<PersonTeaserModel> recentLikers = likeStatus.getRecentLikers();
        final int me = likeStatus.isDoILike() ? 1 : 0;
        final int more = likeStatus.getLikeCount() - me - recentLikers.size();
        if (recentLikers.isEmpty() && more <= 0) {
            return me == 1 ? onlyILike() : ImmutableList.<T> of();
        }

        final List<T> parts = new ArrayList<T>();
        if (me == 1) {
            parts.add(youLike(messages.you()));
        }
        for (final PersonTeaserModel liker : recentLikers) {
            parts.add(otherLiker(liker));
        }
        if (more > 0) {
            parts.add(moreLink(messages.xMore(more)));
        }

        final String sentence;
        switch (parts.size()) {
        case 1:
            // a single part is either one recent liker or the link to the others
            sentence = !recentLikers.isEmpty()
                    ? messages.oneLikesThis(placeholder(0))
                    : messages.manyLikeThis(placeholder(0));
            break;
        case 2:
            sentence = messages.twoLikeThis(placeholder(0), placeholder(1));
            break;
        case 3:
            sentence = messages.threeLikeThis(placeholder(0), placeholder(1), placeholder(2));
            break;
        default:
            sentence = messages.fourLikeThis(placeholder(0), placeholder(1), placeholder(2), placeholder(3));
            break;
        }
        return showRecentLikers(sentence, ImmutableList.copyOf(parts));
    }
}
