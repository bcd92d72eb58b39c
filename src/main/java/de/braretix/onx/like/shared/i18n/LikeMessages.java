/*
 * Declares the texts for likes and subscriptions as a dynamic message dictionary named
 * LikeMessages, with every key under the Like/Messages/ prefix. Each method's arguments fill the
 * placeholders {0}, {1} and so on, in order.
 */
package de.braretix.onx.like.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

/**
 * Translatable texts; the default value is used when no translation is stored for the key.
 */
@Properties.KeyPrefix("Like/Messages/")
@DynamicI18n.DynamicI18nDictionaryName("LikeMessages")
public interface LikeMessages extends DynamicPropertyMessages {

    /**
     * RecentLikersCreator chooses between twoLikeThis, threeLikeThis and this method by the number
     * of parts, uses this one for four or more, and passes placeholders rather than names.
     */
    @Nonnull
    @Properties.DefaultValue("{0}, {1}, {2} and {3} like this.")
    String fourLikeThis(String liker1, String liker2, String liker3, String liker4);

    @Nonnull
    @Properties.DefaultValue("Like")
    String likeNoCount();

    /**
     * Chosen when the only part is the link to the others, giving for example "3 more like this".
     */
    @Nonnull
    @Properties.DefaultValue("{0} like this.")
    String manyLikeThis(String likers);

    /**
     * Chosen when the only part is one named recent liker.
     */
    @Nonnull
    @Properties.DefaultValue("{0} likes this.")
    String oneLikesThis(String liker);

    @Nonnull
    @Properties.DefaultValue("Subscribe")
    String subscribe();

    @Nonnull
    @Properties.DefaultValue("Subscribe with mail")
    String subscribeWithMail();

    @Nonnull
    @Properties.DefaultValue("Subscribe without mail")
    String subscribeWithoutMail();

    @Nonnull
    @Properties.DefaultValue("You have been unsubscribed successfully.")
    String successfullyUnsubscribed();

    @Nonnull
    @Properties.DefaultValue("{0}, {1} and {2} like this.")
    String threeLikeThis(String liker1, String liker2, String liker3);

    @Nonnull
    @Properties.DefaultValue("To the platform")
    String toPlatform();

    @Nonnull
    @Properties.DefaultValue("{0} and {1} like this.")
    String twoLikeThis(String liker1, String liker2);

    @Nonnull
    @Properties.DefaultValue("Unlike")
    String unlikeNoCount();

    @Nonnull
    @Properties.DefaultValue("Unsubscribe")
    String unsubscribe();

    @Nonnull
    @Properties.DefaultValue("The unsubscribe link is broken.")
    String unsubscribeLikeBroken();

    @Nonnull
    @Properties.DefaultValue("{0} likes")
    String xLikes(int count);

    /**
     * Filled with the like count minus the current user minus the named recent likers: 10 likes,
     * the user's included, with 2 names shown gives "7 more".
     */
    @Nonnull
    @Properties.DefaultValue("{0} more")
    String xMore(int count);

    @Nonnull
    @Properties.DefaultValue("You")
    String you();

    @Nonnull
    @Properties.DefaultValue("You are subscribed")
    String youAreSubscribed();

    @Nonnull
    @Properties.DefaultValue("You are subscribed without notifications")
    String youAreSubscribedWithoutNotifications();

    @Nonnull
    @Properties.DefaultValue("You are subscribed with notifications")
    String yourAreSubscribedWithNotifications();
}
