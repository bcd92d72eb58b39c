/*
 * Declares the title and body texts of notification center entries about entities as a dynamic
 * i18n dictionary under Entity/NotificationCenter/. These cover invitations, review requests and
 * their outcome, recommendations, new versions, posts, comments and mentions. Most notifications
 * come as a pair of a title method and a text method. Placeholders are numbered by parameter
 * position, and several default texts skip a parameter, so not every argument passed appears in
 * the English text.
 */
package de.braretix.onx.container.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

/**
 * The texts of the notifications about entities, per entity type; the default values are used
 * where no translation is configured.
 */
@Properties.KeyPrefix("Entity/NotificationCenter/")
@DynamicI18n.DynamicI18nDictionaryName("NotificationCenterEntityMessages")
public interface NotificationCenterEntityMessages extends DynamicPropertyMessages {

    @Properties.DefaultValue("{0} invited you to {1}")
    @Nonnull
    String invitationText(String arg0, String arg1);

    @Properties.DefaultValue("Invitation")
    @Nonnull
    String invitationTitle(EntityType arg0);

    /**
     * Only {0} and {2} appear in the default text, so the entity type, the second argument, is
     * passed but not shown. The same holds for joinRequestText and for the accepted, declined and
     * recommendation texts.
     */
    @Properties.DefaultValue("{0} asks you to review {2}")
    @Nonnull
    String versionReleaseRequestText(String arg0, EntityType arg1, String arg2);

    @Properties.DefaultValue("Review requested")
    @Nonnull
    String versionReleaseRequestTitle();

    @Properties.DefaultValue("{0} asks to join {2}")
    @Nonnull
    String joinRequestText(String arg0, EntityType arg1, String arg2);

    @Properties.DefaultValue("Join request")
    @Nonnull
    String joinRequestTitle();

    /**
     * Example: willGetArchivedText(type, "Berlin", 7) gives "Berlin will be archived in 7 days",
     * and the type, {0}, is not in the default text.
     */
    @Properties.DefaultValue("{1} will be archived in {2} days")
    @Nonnull
    String willGetArchivedText(EntityType arg0, String arg1, int arg2);

    @Properties.DefaultValue("Will be archived")
    @Nonnull
    String willGetArchivedTitle();

    @Properties.DefaultValue("{0} accepted the release of {2}")
    @Nonnull
    String versionReleaseRequestAcceptedText(String arg0, EntityType arg1, String arg2);

    @Properties.DefaultValue("Release accepted")
    @Nonnull
    String versionReleaseRequestAcceptedTitle();

    @Properties.DefaultValue("{0} declined the release of {2}")
    @Nonnull
    String releaseRequestDeclinedText(String arg0, EntityType arg1, String arg2);

    @Properties.DefaultValue("Release declined")
    @Nonnull
    String releaseRequestDeclinedTitle();

    @Properties.DefaultValue("{0} recommends {2} to you")
    @Nonnull
    String recommendationText(String arg0, EntityType arg1, String arg2);

    @Properties.DefaultValue("Recommendation")
    @Nonnull
    String recommendationTitle();

    /**
     * Of its four arguments the default uses {0}, {1} and {3}, while the next text, for a parent
     * subscription, uses only {0} and {3}.
     */
    @Properties.DefaultValue("{0} published version {1} of {3}")
    @Nonnull
    String newSubscribedEntityVersionPublishedText(String arg0, String arg1, EntityType arg2, String arg3);

    @Properties.DefaultValue("New version published")
    @Nonnull
    String newSubscribedEntityVersionPublishedTitle();

    @Properties.DefaultValue("{0} published {3}")
    @Nonnull
    String newEntityPublishedOnParentSubscriptionText(String arg0, String arg1, EntityType arg2, String arg3);

    @Properties.DefaultValue("{0} published")
    @Nonnull
    String newEntityPublishedOnParentSubscriptionTitle(String arg0);

    /**
     * The mention, comment and posting texts share a four-part layout: the author as {0}, the
     * entity type as {1}, then {2} and {3} after a colon.
     */
    @Properties.DefaultValue("{0} mentioned you in a comment in {1}: {2} {3}")
    @Nonnull
    String mentionedInCommentOfWorkstreamText(String arg0, EntityType arg1, String arg2, String arg3);

    /**
     * Unlike the text, the title takes two strings, so {1} here is text rather than an entity
     * type.
     */
    @Properties.DefaultValue("{0} mentioned you in {1}")
    @Nonnull
    String mentionedInCommentOfWorkstreamTitle(String arg0, String arg1);

    @Properties.DefaultValue("{0} mentioned you in a post in {1}: {2} {3}")
    @Nonnull
    String mentionedInPostingText(String arg0, EntityType arg1, String arg2, String arg3);

    @Properties.DefaultValue("{0} mentioned you in a post in {1}")
    @Nonnull
    String mentionedInPostingTitle(String arg0, String arg1);

    @Properties.DefaultValue("{0} commented on a post in {1}: {2} {3}")
    @Nonnull
    String newCommentOnSubscribedWorkstreamText(String arg0, EntityType arg1, String arg2, String arg3);

    @Properties.DefaultValue("New comment by {0} in {1}")
    @Nonnull
    String newCommentOnSubscribedWorkstreamTitle(String arg0, String arg1);

    @Properties.DefaultValue("{0} wrote in {1}: {2} {3}")
    @Nonnull
    String newPostingOnSubscribedEntityText(String arg0, EntityType arg1, String arg2, String arg3);

    @Properties.DefaultValue("New post by {0} in {1}")
    @Nonnull
    String newPostingOnSubscribedEntityTitle(String arg0, String arg1);
}
