package de.braretix.onx.common.business;

import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.common.shared.model.JCMediaContentId;
import de.braretix.onx.common.shared.model.Link;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import java.net.MalformedURLException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Provides service methods for creating links to objects of the business tier.
 */
@ParametersAreNonnullByDefault
public interface InternalLinkService {
	/**
	 * Create a URL link.
	 *
	 * @param album
	 *            the Album.
	 * @param linkType
	 *            the type of URL to generate.
	 * @return the URL pointing to the album.
	 */
	@Nonnull
	String getAlbumUrl(AlbumId album, LinkType linkType);

	/**
	 * Get the album image url.
	 *
	 * @param albumImageId
	 *            The albumImage id
	 * @param linkType
	 *            the type of URL to generate.
	 * @return The url to the album image
	 */
	@Nonnull
	String getImageUrl(AlbumImageId albumImageId, LinkType linkType);

	/**
	 * Creates a Link for the given item, based on the current authorization user.
	 *
	 * @param item
	 *            the item to link to.
	 * @param authorizationCheckContextWithLocale
	 *            the context to identify the authorization user.
	 * @return the Link.
	 */
	@Nonnull
	Link linkToItem(
			Item<?> item,
			AuthorizationCheckContextWithLocale authorizationCheckContextWithLocale);

	/**
	 * Creates an absolute Link for the given item, based on the current authorization user.
	 *
	 * @param item
	 *            the item to link to.
	 * @param authorizationCheckContextWithLocale
	 *            the context to identify the authorization user.
	 * @return the Link.
	 */
	@Nonnull
	Link linkToItemAbsolute(
			Item<?> item,
			AuthorizationCheckContextWithLocale authorizationCheckContextWithLocale);

	/**
	 * URL or path for an entity.
	 *
	 * @param entity
	 *            the entity id.
	 * @param linkType
	 *            the type of URL to generate.
	 * @return the URL or path of the entity page.
	 */
	@Nonnull
	String getEntityUrl(EntityId entity, LinkType linkType);

	/**
	 * Returns the URL of the driveDocument.
	 *
	 * @param driveDocumentId
	 *            The drive document id
	 * @param linkType
	 *            the type of URL to generate.
	 *
	 * @return The uri
	 */
	@Nonnull
	String getDriveDocumentUrl(DriveDocumentId driveDocumentId, LinkType linkType);

	/**
	 * Returns the URL of the driveDocument.
	 *
	 * @param driveDocumentItem
	 *            The driveDocumentItem
	 * @param linkType
	 *            the type of URL to generate.
	 *
	 * @return The uri
	 */
	@Nonnull
	String getDriveDocumentUrl(DriveDocumentItem driveDocumentItem, LinkType linkType);

	/**
	 * Returns the URL of the comments of the driveDocument.
	 *
	 * @param driveDocumentItem
	 *            The drive document
	 * @param linkType
	 *            the type of URL to generate.
	 *
	 * @return The url
	 */
	@Nonnull
	String getDriveDocumentCommentsUrl(DriveDocumentItem driveDocumentItem, LinkType linkType);

	/**
	 * Create a URL link for a profile.
	 *
	 * @param authorId
	 *            the id of the person, may be {@code null}.
	 * @param linkType
	 *            the type of URL to generate.
	 * @return the URL pointing to the profile, or {@code null}.
	 */
	@CheckForNull
	String getProfileUrl(@Nullable PersonId authorId, LinkType linkType);

	/**
	 * Create a URL link for a profile.
	 *
	 * @param author
	 *            the person, may be {@code null}.
	 * @param linkType
	 *            the type of URL to generate.
	 * @return the URL pointing to the profile, or {@code null}.
	 */
	@CheckForNull
	String getProfileUrl(@Nullable DBPerson author, LinkType linkType);

	/**
	 * Returns the url for microblog entry.
	 *
	 * @param workstreamMessageId
	 *            The microblog entry
	 * @param linkType
	 *            the type of URL to generate.
	 * @return The url for the microblog entry
	 */
	@Nonnull
	String getUrlForMicroblogEntry(WorkstreamMessageId workstreamMessageId, LinkType linkType);

	/**
	 * Returns the url of the survey page.
	 *
	 * @param surveyId
	 *            The survey page
	 * @param linkType
	 *            the type of URL to generate.
	 * @return The url for Survey
	 */
	@Nonnull
	String getSurveyUrl(SurveyId surveyId, LinkType linkType);

	/**
	 * Make the given relative URL absolute if required.
	 *
	 * @param url
	 *            A relative or absolute URL
	 * @return The given url if it is already absolute, otherwise an absolute url.
	 * @throws MalformedURLException
	 *             In case the URL is malformed
	 */
	@Nonnull
	String makeRelativeUrlAbsolute(String url) throws MalformedURLException;

	/**
	 * Returns the URL of the attachment for an entry.
	 *
	 * @param entryID
	 *            Id of entry
	 * @param attachmentId
	 *            MCID of attachment
	 * @return the URL of the attachment
	 */
	@Nonnull
	String getWorkstreamAttachmentUrl(WorkstreamMessageId entryID, JCMediaContentId attachmentId);

	/**
	 * Make the given URL absolute.
	 *
	 * @param url
	 *            The relative or absolute URL
	 * @return An absolute URL.
	 */
	@Nonnull
	String makeAbsolute(String url);

	/**
	 * Prefixes the given uri with the host only, without the context path; use
	 * addHostWithContextPath when the uri is relative to the application rather than the server
	 * root. Never returns null.
	 */
	@Nonnull
	String addHost(String uri);

	/**
	 * Prefixes the given uri with both the host and the application context path, so it must be
	 * given relative to the application. Using addHost for such a uri would drop the context path
	 * and point outside the application. Never returns null.
	 */
	@Nonnull
	String addHostWithContextPath(String uri);

	/**
	 * Chooses the form of every URL this service returns, from a full URL down to a path or a
	 * fragment. Callers that embed links outside the application, such as in mails or exports,
	 * need URL. Adding a constant affects every method taking a LinkType.
	 */
	enum LinkType {
		/**
		 * A full URL.
		 */
		URL,
		/**
		 * A path.
		 */
		PATH,
		/**
		 * A fragment.
		 */
		FRAGMENT
	}

	/**
	 * Makes the absolute URL of a history token of the browser client.
	 *
	 * @param token
	 *            the history token, with or without leading '#'
	 * @return the URL of the client page showing the token
	 */
	@Nonnull
	String makeURL(String token);

	/**
	 * Makes the path (without host) of a history token of the browser client.
	 *
	 * @param token
	 *            the history token, with or without leading '#'
	 * @return the path of the client page showing the token
	 */
	@Nonnull
	String makePath(String token);
}
