package de.braretix.onx.news.business;

import de.braretix.onx.common.presentation.client.ui.JustNativeApp;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import jsinterop.annotations.JsOverlay;
import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsType;

/**
 * This class represents the props for the NewsComponent JavaScript component.
 */
@ParametersAreNonnullByDefault
@JsType(isNative = true, namespace = JsPackage.GLOBAL, name = "Object")
public class NewsComponentProps extends JustNativeApp.JustAppProps {

	/**
	 * Only createWithChannelId sets this; in props built by createWithPostId it stays unset.
	 */
	@SuppressFBWarnings(value = "URF_UNREAD_FIELD", justification = "Fields are accessed in javascript.")
	String channelId;

	/**
	 * Only createWithPostId sets this; it stays unset for props built from a channel.
	 */
	@CheckForNull
	@SuppressFBWarnings(value = "URF_UNREAD_FIELD", justification = "Fields are accessed in javascript.")
	String postId;

	/**
	 * Only set for channel props, and may be null there as well.
	 */
	@CheckForNull
	@SuppressFBWarnings(value = "URF_UNREAD_FIELD", justification = "Fields are accessed in javascript.")
	String filterId;

	@SuppressFBWarnings(value = "URF_UNREAD_FIELD", justification = "Fields are accessed in javascript.")
	String locale;

	@SuppressFBWarnings(value = "URF_UNREAD_FIELD", justification = "Fields are accessed in javascript.")
	LinkToChannel createLinkToChannel;

	@SuppressFBWarnings(value = "URF_UNREAD_FIELD", justification = "Fields are accessed in javascript.")
	LinkToPost createLinkToPost;

	@SuppressFBWarnings(value = "URF_UNREAD_FIELD", justification = "Fields are accessed in javascript.")
	String linkToFeed;

	/**
	 * Set to the caller's value for post props and to an empty string for channel props.
	 */
	@SuppressFBWarnings(value = "URF_UNREAD_FIELD", justification = "Fields are accessed in javascript.")
	String baseName;

	/**
	 * Create props for the given {@code postId}.
	 *
	 * @param postId           The ID of the post to show.
	 * @param locale           The locale to use for script.
	 * @param createLinkToChannel Create the link target for the given {@code channelId}.
	 * @param createLinkToPost    Create the link target for the given {@code postId}.
	 * @param linkToFeed       The target used for feed link.
	 * @param baseName the base name
	 * @return The props.
	 */

	@JsOverlay
	@Nonnull
	public static NewsComponentProps createWithPostId(final String postId, final String locale,
													  final LinkToChannel createLinkToChannel, final LinkToPost createLinkToPost, final String linkToFeed,
													  final String baseName) {
		// Post props leave channelId and filterId unset, so only the post ID identifies the
		// content shown.
		final NewsComponentProps newUserPrefs = new NewsComponentProps();
		newUserPrefs.postId = postId;
		newUserPrefs.locale = locale;
		newUserPrefs.createLinkToChannel = createLinkToChannel;
		newUserPrefs.createLinkToPost = createLinkToPost;
		newUserPrefs.linkToFeed = linkToFeed;
		newUserPrefs.baseName = baseName;
		return newUserPrefs;
	}

	/**
	 * Create props for the given {@code channelId} and
	 * {@code filterId}.
	 *
	 * @param channelId           The ID of the channel to show.
	 * @param filterId            The ID of the initial filter to show.
	 * @param locale              The locale to use for script.
	 * @param createLinkToChannel Create the link target for the given {@code channelId}.
	 * @param createLinkToPost    Create the link target for the given {@code postId}.
	 * @param linkToFeed          The target used for feed link.
	 *
	 * @return The props.
	 */
	@JsOverlay
	@Nonnull
	public static NewsComponentProps createWithChannelId(final String channelId,
														 @Nullable final String filterId, final String locale,
														 final LinkToChannel createLinkToChannel, final LinkToPost createLinkToPost, final String linkToFeed) {
		final NewsComponentProps newUserPrefs = new NewsComponentProps();
		newUserPrefs.channelId = channelId;
		newUserPrefs.filterId = filterId;
		newUserPrefs.locale = locale;
		newUserPrefs.createLinkToChannel = createLinkToChannel;
		newUserPrefs.createLinkToPost = createLinkToPost;
		newUserPrefs.linkToFeed = linkToFeed;
		newUserPrefs.baseName = "";
		return newUserPrefs;
	}
}
