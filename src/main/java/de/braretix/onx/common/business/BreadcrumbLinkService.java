package de.braretix.onx.common.business;

import de.braretix.onx.album.shared.server.model.AlbumImageItem;
import de.braretix.onx.album.shared.server.model.AlbumItem;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.common.shared.i18n.LocalizedMessages;
import de.braretix.onx.common.shared.model.Link;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.survey.shared.server.model.SurveyItem;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

import javax.annotation.Nonnull;

/**
 * Builds breadcrumb links for the item types below; every overload takes a non-null item and
 * returns a non-null link. Only the album, album image and workstream variants take localized
 * messages, and only the workstream variant needs an authorization context, because its link
 * depends on the current user. A new item type needs its own overload here.
 */
public interface BreadcrumbLinkService {

	/**
	 * Returns a link for the given AlbumImageItem.
	 *
	 * @param albumImage
	 *            The albumImage
	 * @param localizedMessage
	 *            localized messages
	 * @return a link for the given AlbumImageItem
	 */
	@Nonnull
	Link link(@Nonnull AlbumImageItem albumImage, @Nonnull LocalizedMessages localizedMessage);

	/**
	 * Returns a link for the given album.
	 *
	 * @param albumItemVersionItem
	 *            The {@link AlbumItem} to which to create a {@link Link}.
	 * @param localizedMessages
	 *            localized messages
	 * @return a link for the given album.
	 */
	@Nonnull
	Link link(@Nonnull AlbumItem albumItemVersionItem, @Nonnull LocalizedMessages localizedMessages);

	/**
	 * @param entityItem
	 *            The {@link EntityItem} to draw the Link from.
	 * @return A new Link for the given EntityItem.
	 */
	@Nonnull
	Link link(@Nonnull EntityItem entityItem);

	/**
	 * @param profileItem
	 *            The {@link ProfileItem} to draw the Link from.
	 * @return A new Link for the given ProfileItem.
	 */
	@Nonnull
	Link link(@Nonnull ProfileItem profileItem);

	/**
	 * @param surveyItem
	 *            The {@link SurveyItem} to draw the Link from.
	 * @return A new Link for the given SurveyItem.
	 */
	@Nonnull
	Link link(@Nonnull SurveyItem surveyItem);

	/**
	 * Links to a WorkstreamItem.
	 *
	 * @param workstreamItem
	 *            The workstreamItem
	 * @param localizedMessages
	 *            localized messages
	 * @param authorizationCheckContextWithLocale
	 *            a authorization check context that is able to get the current user.
	 * @return a link targeting the given WorkstreamItem.
	 */
	@Nonnull
	Link link(@Nonnull WorkstreamItem workstreamItem,
			@Nonnull LocalizedMessages localizedMessages, @Nonnull AuthorizationCheckContextWithLocale authorizationCheckContextWithLocale);

}
