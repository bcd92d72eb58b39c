/*
 * Turns items and typed ids into display links and URLs. Every URL starts as a history token from
 * TokenUtilServer, and createUrlForToken renders it as a bare fragment, a host-relative path under
 * /toro, or an absolute URL with the system domain. For whole items, linkToItem runs a
 * LinkVisitor. By item type the visitor checks a read permission and then does one of four things:
 * returns a titled link, returns a placeholder with localized secret text and no href, climbs to
 * the parent item, or returns nothing. Drive document URLs depend on a context parent, which for
 * workstream attachments is the message's origin item.
 */
package de.braretix.onx.common.business.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.album.shared.server.model.AlbumImageItem;
import de.braretix.onx.album.shared.server.model.AlbumItem;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.ProfileReadRole;
import de.braretix.onx.chat.model.ChatItem;
import de.braretix.onx.comments.shared.server.model.CommentItem;
import de.braretix.onx.common.business.BreadcrumbLinkService;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.i18n.LocalizedMessages;
import de.braretix.onx.common.shared.model.JCMediaContentId;
import de.braretix.onx.common.shared.model.Link;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.server.util.TokenUtilServer;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.StaticEntityTab;
import de.braretix.onx.container.shared.model.TenantItem;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.EntityVersionItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.container.shared.server.model.NewsChannelItem;
import de.braretix.onx.container.shared.server.model.NewsPostItem;
import de.braretix.onx.container.shared.server.model.PseudoEntityItem;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.business.model.DriveShareItem;
import de.braretix.onx.drive.business.model.DriveTempItem;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.link.shared.server.model.LinkItem;
import de.braretix.onx.multiwiki.shared.server.model.MultiWiki;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersion;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersionSection;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.person.shared.server.model.StartpageItem;
import de.braretix.onx.raweditor.shared.server.model.RawEditorItem;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.survey.shared.server.model.SurveyItem;
import de.braretix.onx.wiki.model.ArticleItem;
import de.braretix.onx.wiki.model.ChapterItem;
import de.braretix.onx.wiki.model.WikiItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiBackupItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiEditorItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiVersionItem;
import de.braretix.onx.workstream.business.WorkstreamDataService;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;
import de.braretix.onx.workstream.shared.server.model.FeedItem;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

import java.net.MalformedURLException;
import java.net.URL;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("internalLinkService")
@ParametersAreNonnullByDefault
public class InternalLinkServiceImpl implements InternalLinkService,
    BreadcrumbLinkService
{
  /**
   * Query parameter names appended to a workstream message token so the target view previews a
   * drive attachment; used only by getWorkstreamAttachmentUrl.
   */
  private static final String QUERY_PARAMETER_PREVIEW_DOCUMENT_ID =
      "previewDocumentId";

  private static final String QUERY_PARAMETER_PREVIEW_PARENT_ID =
      "previewParentId";

  /**
   * Injected by Spring; package visibility lets tests assign collaborators directly.
   */
  @Autowired
  @VisibleForTesting
  ItemService _itemService;

  @Autowired
  @VisibleForTesting
  ServerUrlUtil _serverUrlUtil;

  @Autowired
  @VisibleForTesting
  I18nService _i18nService;

  @Autowired
  @VisibleForTesting
  PersonService _personService;

  @Autowired
  @VisibleForTesting
  EntityConfigService _entityConfigService;

  @Autowired
  @VisibleForTesting
  WorkstreamDataService _workstreamDataService;

  /**
   * Rewrites the href of the given Link in place and returns that same instance, so the caller's
   * object is changed rather than copied.
   */
  @Nonnull
  private Link makeAbsolute(final Link link)
  {
    link.setHref(makeURL(link.getHrefOrEmpty()));
    return link;
  }

  @Override
  public String makeURL(final String token)
  {
    return makeAbsolute(token);
  }

  /**
   * Adds "#" only if missing and prefixes a fixed "/toro/resource/html", giving a host-relative
   * path; both "p" and "#p" become "/toro/resource/html#p".
   */
  @Override
  public String makePath(final String token)
  {
    final String hashedToken;
    if (token.startsWith("#"))
    {
      hashedToken = token;
    }
    else
    {
      hashedToken = "#" + token;
    }
    return "/toro/resource/html" + hashedToken;
  }

  /**
   * Ensures exactly one leading slash is added when absent (an existing "//" is kept) and prefixes
   * the system domain without any context path; "a/b" becomes prefix + "/a/b".
   */
  @Override
  public String addHost(final String path)
  {
    final String pathWithSlash;
    if (path.startsWith("/"))
    {
      pathWithSlash = path;
    }
    else
    {
      pathWithSlash = "/" + path;
    }
    return _serverUrlUtil.getSystemDomainPrefix() + pathWithSlash;
  }

  /**
   * Same slash handling as addHost, but inserts the "/toro" context path between the domain and
   * the path.
   */
  @Override
  public String addHostWithContextPath(final String path)
  {
    final String pathWithSlash;
    if (path.startsWith("/"))
    {
      pathWithSlash = path;
    }
    else
    {
      pathWithSlash = "/" + path;
    }
    return hostWithContextPath(_serverUrlUtil) + pathWithSlash;
  }

  /**
   * Same "#" normalisation as makePath, routed through addHostWithContextPath, so token "x" yields
   * domain prefix + "/toro/resource/html#x".
   */
  @Override
  public String makeAbsolute(final String token)
  {
    final String hashedToken;
    if (token.startsWith("#"))
    {
      hashedToken = token;
    }
    else
    {
      hashedToken = "#" + token;
    }
    return addHostWithContextPath("/resource/html" + hashedToken);
  }

  /**
   * Static and package-visible so tests can check the context-path join with a stubbed
   * ServerUrlUtil.
   */
  @Nonnull
  @VisibleForTesting
  static String hostWithContextPath(final ServerUrlUtil serverUrlUtil)
  {
    final String basePath = serverUrlUtil.getSystemDomainPrefix();
    return basePath + "/toro";
  }

  /**
   * A new visitor is built for each linkToItem call and carries that call's permission context.
   * Each visit yields a present link, a present placeholder link for denied items, or absent for
   * types that have no page.
   */
  private class LinkVisitor implements ItemVisitor<Optional<Link>>
  {
    private final AuthorizationCheckContextWithLocale _authorizationContext;

    private final LocalizedMessages _localizedMessages;

    public LinkVisitor(
        final AuthorizationCheckContextWithLocale authorizationContext)
    {
      _authorizationContext = authorizationContext;
      // Messages are resolved once for the context locale, so recursive visits through parents
      // reuse the same bundle.
      _localizedMessages =
          _i18nService.getLocalizedMessages(authorizationContext.getLocale());
    }

    @Override
    public Optional<Link> visit(final AlbumItem item)
    {
      // A denied read still yields a present link, the secret-item placeholder, so a breadcrumb
      // can show a non-clickable entry instead of failing.
      if (!_authorizationContext.may(item, StaticAction.ALBUM_READ))
      {
        return notVisibleItem();
      }
      return Optional.of(link(item, _localizedMessages));
    }

    @Override
    public Optional<Link> visit(final AlbumImageItem item)
    {
      if (!_authorizationContext.may(item, StaticAction.ALBUM_READ))
      {
        return notVisibleItem();
      }
      return Optional.of(link(item, _localizedMessages));
    }

    /**
     * Comments get no page of their own. The result is whatever the parent's visit returns,
     * including that parent's permission check.
     */
    @Override
    public Optional<Link> visit(final CommentItem item)
    {
      return linktToParent(item);
    }

    @Override
    public Optional<Link> visit(final EntityItem item)
    {
      if (!_authorizationContext.may(item, StaticEntityAction.ENTITY_READ_DETAILS))
      {
        return notVisibleItem();
      }
      return Optional.of(link(item));
    }

    @Override
    public Optional<Link> visit(final ProfileItem profileItem)
    {
      // Profiles are checked with a role built from the profile id, not with an item action as for
      // albums or surveys.
      if (!_authorizationContext.may(ProfileReadRole.of(profileItem.getId())))
      {
        return notVisibleItem();
      }
      return Optional.of(link(profileItem));
    }

    @Override
    public Optional<Link> visit(final StartpageItem item)
    {
      // A start page maps to its person's profile item and is visited as that profile, so the
      // profile permission applies; if no profile is found the result is absent, which linkToItem
      // turns into an exception.
      final Item<?> profileItem =
          _itemService.getById(item.getId().asPersonId().asProfileId());
      if (profileItem == null)
      {
        return Optional.absent();
      }
      return profileItem.accept(this);
    }

    @Override
    public Optional<Link> visit(final FeedItem item)
    {
      // Feed items produce no link at all, so linkToItem throws for them.
      return Optional.absent();
    }

    @Override
    public Optional<Link> visit(final RawEditorItem item)
    {
      return linktToParent(item);
    }

    @Override
    public Optional<Link> visit(final SurveyItem item)
    {
      if (!_authorizationContext.may(item, StaticAction.SURVEY_READ))
      {
        return notVisibleItem();
      }
      return Optional.of(link(item));
    }

    @Override
    public Optional<Link> visit(final WikiBackupItem item)
    {
      return linktToParent(item);
    }

    @Override
    public Optional<Link> visit(final WikiEditorItem item)
    {
      return linktToParent(item);
    }

    @Override
    public Optional<Link> visit(final WikiVersionItem item)
    {
      return linktToParent(item);
    }

    @Override
    public Optional<Link> visit(final WorkstreamItem workstreamMessage)
    {
      // No permission check here: link(WorkstreamItem, ...) keeps the label and only drops the
      // href when reading is denied.
      return Optional.of(link(workstreamMessage, _localizedMessages,
          _authorizationContext));
    }

    @Override
    public Optional<Link> visit(final MultiWiki multiWiki)
    {
      return linktToParent(multiWiki);
    }

    @Override
    public Optional<Link> visit(final MultiWikiVersion multiWikiVersion)
    {
      return linktToParent(multiWikiVersion);
    }

    @Override
    public Optional<Link> visit(final MultiWikiVersionSection multiWikiSegment)
    {
      return linktToParent(multiWikiSegment);
    }

    @Override
    public Optional<Link> visit(final EntityVersionItem entityVersionItem)
    {
      return linktToParent(entityVersionItem);
    }

    /**
     * Walks up one level and dispatches on the parent's type, which may climb again. The result is
     * absent when the parent id is null or the lookup finds no item.
     */
    @Nonnull
    private Optional<Link> linktToParent(@Nonnull final Item<?> item)
    {
      final ItemId parentId = item.getParentId();
      if (parentId == null)
      {
        return Optional.absent();
      }
      final Item<?> parent = _itemService.getById(parentId);
      if (parent == null)
      {
        return Optional.absent();
      }
      return parent.accept(this);
    }

    @Nonnull
    private Optional<Link> notVisibleItem()
    {
      // Placeholder link: the localized secret-item text with a null href, so no target is
      // revealed.
      return Optional.of(new Link(
          _localizedMessages.basicConstants().secretItem(), null));
    }

    @Override
    public Optional<Link> visit(LinkItem link)
    {
      // External link items pass their stored title and URL through unchanged, without a
      // permission check or URL rewriting.
      return Optional.of(new Link(link.getTitle(), link.getUrl()));
    }

    @Override
    public Optional<Link> visit(ChatItem chatItem)
    {
      return Optional.absent();
    }

    @Override
    public Optional<Link> visit(PseudoEntityItem entityItem)
    {
      return Optional.absent();
    }

    @Override
    public Optional<Link> visit(DriveDocumentItem driveDocumentItem)
    {
      // Documents link by fragment, whose form depends on the document's context parent (see
      // getDriveDocumentUrl).
      if (!_authorizationContext.may(driveDocumentItem, StaticAction.DOCUMENT_READ))
      {
        return notVisibleItem();
      }
      return Optional.of(new Link(driveDocumentItem.getName(), getDriveDocumentUrl(driveDocumentItem, LinkType.FRAGMENT)));
    }

    @Override
    public Optional<Link> visit(DriveShareItem driveShareItem)
    {
      // From here on, each listed type has no navigable page and returns absent.
      return Optional.absent();
    }

    @Override
    public Optional<Link> visit(DriveTempItem driveTempItem)
    {
      return Optional.absent();
    }

    @Override
    public Optional<Link> visit(TenantItem tenantItem)
    {
      return Optional.absent();
    }

    @Override
    public Optional<Link> visit(WikiItem wikiItem)
    {
      return Optional.absent();
    }

    @Override
    public Optional<Link> visit(ChapterItem chapterItem)
    {
      return Optional.absent();
    }

    @Override
    public Optional<Link> visit(ArticleItem articleItem)
    {
      return Optional.absent();
    }

    @Override
    public Optional<Link> visit(NewsPostItem newsPostItem)
    {
      return Optional.absent();
    }

    @Override
    public Optional<Link> visit(NewsChannelItem newsChannelItem)
    {
      return Optional.absent();
    }
  }

  @Override
  public Link linkToItem(final Item<?> item,
      final AuthorizationCheckContextWithLocale authorizationContext)
  {
    // Absent results come from types without pages or from broken parent chains. Callers must pass
    // items that resolve to a link, or catch the IllegalStateException.
    final Optional<Link> result =
        item.accept(new LinkVisitor(authorizationContext));
    if (!result.isPresent())
    {
      throw new IllegalStateException(
          "Breadcrumb service did not return a result for given item");
    }
    return result.get();
  }

  @Nonnull
  private String createUrlForTokenIdAndParams(final LinkType linkType,
      final HistoryToken tokenId, final String paramType,
      final Object... params)
  {
    // paramType is passed to the token builder with the params in the same order; createToken
    // decides how each value is serialised.
    final String token = TokenUtilServer.createToken(tokenId, paramType, params);
    return createUrlForToken(linkType, token);
  }

  @Nonnull
  private String createUrlForToken(final LinkType linkType, final String token)
  {
    // With token "t": URL gives domain + "/toro/resource/html#t", PATH gives
    // "/toro/resource/html#t", FRAGMENT gives "#t". Only FRAGMENT adds "#" unconditionally.
    switch (linkType)
    {
    case URL:
      return makeURL(token);
    case PATH:
      return makePath(token);
    case FRAGMENT:
      return "#" + token;
    default:
      throw new IllegalArgumentException("LinkType " + linkType
          + " is unknown");
    }
  }

  @Override
  public Link linkToItemAbsolute(final Item<?> item,
      final AuthorizationCheckContextWithLocale authorizationContext)
  {
    // Converts the fragment href produced by the visitor into an absolute URL by mutating the
    // returned Link.
    return makeAbsolute(linkToItem(item, authorizationContext));
  }

  @Override
  public String getImageUrl(final AlbumImageId albumImageId,
      final LinkType linkType)
  {
    return createUrlForTokenIdAndParams(linkType, HistoryToken.MDL_IMAGE,
        "LL", albumImageId);
  }

  @Override
  public String getAlbumUrl(final AlbumId albumId, final LinkType linkType)
  {
    return createUrlForTokenIdAndParams(linkType, HistoryToken.MDL_ALBUM, "L",
        albumId);
  }

  @Override
  public String getProfileUrl(PersonId personId, final LinkType linkType)
  {
    // A null id short-circuits to null before any person lookup; otherwise the lookup result,
    // possibly null, goes to the DBPerson overload.
    if (personId == null)
    {
      return null;
    }
    final DBPerson person = _personService.getPersonById(personId);
    return getProfileUrl(person, linkType);
  }

  @Override
  public String getProfileUrl(DBPerson person, final LinkType linkType)
  {
    // Missing or deleted persons give a null URL, so profile links for deleted persons carry no
    // href.
    if (person != null && !person.isDeleted())
    {
      return createUrlForTokenIdAndParams(linkType, HistoryToken.PROFILE, "L",
          person.getId());
    }
    return null;
  }

  @Override
  public String getEntityUrl(final EntityId entityId, final LinkType linkType)
  {
    return createUrlForTokenIdAndParams(linkType, HistoryToken.ENTITY, "L",
        entityId);
  }

  @Override
  public String getWorkstreamAttachmentUrl(
      final WorkstreamMessageId workstreamMessageId,
      final JCMediaContentId id)
  {
    // The URL depends on the attachment kind: album images yield an empty string, and drive
    // documents yield a preview URL on the message page.
    return id.accept(new JCMediaContentId.Visitor<String>()
    {
      @Override
      public String visit(final AlbumImageId albumImageId)
      {
        return "";
      }

      @Override
      public String visit(final DriveDocumentId driveDocumentId)
      {
        final String tokenForWorkstreamMessage =
            TokenUtilServer.createToken(HistoryToken.WORKSTREAM_ITEM, "L",
                workstreamMessageId);
        // For message token T and document id D this gives
        // "T?previewDocumentId=D&previewParentId=E", where E is the encoded item id of the
        // message; D is inserted unencoded.
        final String tokenForPreview =
            String.format("%s?%s=%s&%s=%s", tokenForWorkstreamMessage,
                QUERY_PARAMETER_PREVIEW_DOCUMENT_ID, driveDocumentId.getId(),
                QUERY_PARAMETER_PREVIEW_PARENT_ID,
                TokenUtilServer.encodeParam(workstreamMessageId.toItemId()
                    .asString()));
        // Always absolute, whatever link type other callers would choose.
        return createUrlForToken(LinkType.URL, tokenForPreview);
      }
    });
  }

  @Override
  public String getUrlForMicroblogEntry(final WorkstreamMessageId id,
      final LinkType linkType)
  {
    return createUrlForTokenIdAndParams(linkType, HistoryToken.WORKSTREAM_ITEM,
        "L", id);
  }

  @Override
  public String getSurveyUrl(final SurveyId surveyId, final LinkType linkType)
  {
    return createUrlForTokenIdAndParams(linkType, HistoryToken.SURVEY, "L",
        surveyId);
  }

  @Override
  public Link link(final AlbumItem item,
      final LocalizedMessages localizedMessages)
  {
    final String title = item.getAlbum().getTitle();
    // isEmpty covers null and "", so an untitled album shows the localized album label.
    final String text =
        StringUtils.isEmpty(title) ? localizedMessages.albumConstants().album() : title;
    return new Link(text, getAlbumUrl(item.getId(), LinkType.FRAGMENT));
  }

  @Override
  public Link link(final AlbumImageItem item,
      final LocalizedMessages localizedMessages)
  {
    final String title = item.getAlbumImage().getTitle();
    // Same fallback as albums, with the localized picture label.
    final String text =
        StringUtils.isEmpty(title) ? localizedMessages.albumConstants().picture() : title;
    return new Link(text, getImageUrl(item.getId(), LinkType.FRAGMENT));
  }

  @Override
  public Link link(final EntityItem item)
  {
    return new Link(item.getEntity().getName(), getEntityUrl(item.getId(),
        LinkType.FRAGMENT));
  }

  @Override
  public Link link(final ProfileItem profileItem)
  {
    // Display name comes from the person service; the href is null when the person is deleted (see
    // getProfileUrl).
    return new Link(_personService.getAnnotatedName(profileItem.getPerson()),
        getProfileUrl(profileItem.getPerson(), LinkType.FRAGMENT));
  }

  @Override
  public Link link(final SurveyItem item)
  {
    return new Link(item.getSurvey().getTitle(), getSurveyUrl(item.getId(),
        LinkType.FRAGMENT));
  }

  @Override
  public Link link(WorkstreamItem workstreamMessage,
      final LocalizedMessages localizedMessages,
      final AuthorizationCheckContextWithLocale authorizationContext)
  {
    // Any type other than MICROBLOG_POSTING is labelled as an activity message.
    final String text =
        workstreamMessage.getType() == WorkstreamMessageType.MICROBLOG_POSTING
            ? localizedMessages.workstreamConstants().microblogPosting()
            : localizedMessages.workstreamConstants().activityMessage();

    // Unlike notVisibleItem, denial keeps the real label and only removes the href.
    if (authorizationContext.may(workstreamMessage, StaticAction.WORKSTREAM_READ))
    {
      return new Link(text, getUrlForMicroblogEntry(workstreamMessage.getId(),
          LinkType.FRAGMENT));
    }
    else
    {
      return new Link(text, null);
    }
  }

  @Override
  public String makeRelativeUrlAbsolute(String url)
      throws MalformedURLException
  {
    // Resolves url against the dynamic resource prefix by java.net.URL rules: a relative path
    // replaces the base's last segment, a leading "/" replaces the whole base path, and an
    // absolute url wins outright. A malformed base or url throws MalformedURLException.
    return new URL(new URL(
        _serverUrlUtil.getDynamicResourcePrefixWithSystemDomain()), url)
        .toExternalForm();
  }

  @Override
  public String getDriveDocumentUrl(DriveDocumentId documentId,
      LinkType linkType)
  {
    // An unknown id yields "" rather than null; any item found under a DriveDocumentId is cast to
    // DriveDocumentItem.
    final Item<? extends DriveDocumentId> item =
        _itemService.getById(documentId);
    if (item == null)
    {
      return "";
    }
    return getDriveDocumentUrl((DriveDocumentItem) item, linkType);
  }

  @Override
  public String getDriveDocumentUrl(DriveDocumentItem document,
      LinkType linkType)
  {
    // Documents in an entity context link into that entity's documents tab; every other context
    // uses the generic drive route.
    final ItemId contextParentId = getContextItemId(document);
    if (contextParentId instanceof EntityId)
    {
      // Eight parameters match the eight-letter type string; the nulls fill unused slots, and the
      // entity id appears twice. replaceAll turns encoded slashes back into "/", so "/file/D"
      // appears literally, as does any other encoded slash in the token.
      return createUrlForTokenIdAndParams(linkType, HistoryToken.ENTITY,
          "LSSSLSLS",
          contextParentId, // entity id
          StaticEntityTab.DOCUMENTS.getName(), // entity tab
          null,
          null,
          null,
          null,
          contextParentId,
          "/file/" + document.getId().getId()).replaceAll("%2F", "/");
    }
    else
    {
      // Token "/drive/file/D" becomes "#/drive/file/D" for FRAGMENT, and "#" is also prepended for
      // URL and PATH because the token does not start with "#".
      return createUrlForToken(linkType,
          "/drive/file/" + document.getId().getId());
    }
  }

  @Nonnull
  private ItemId getContextItemId(DriveDocumentItem item)
  {
    // For attachments, the parent is a workstream message, and the message's origin item is used
    // instead. The single id goes through the batch lookup; if the message is missing, the message
    // id itself is returned, which is not an EntityId and so leads to the drive route.
    if (item.getParentId() instanceof WorkstreamMessageId)
    {
      WorkstreamMessageId messageId =
          (WorkstreamMessageId) item.getParentId();
      final DBWorkstreamMessage message =
          _workstreamDataService.getEntries(ImmutableSet.of(messageId)).get(
              messageId);
      if (message != null)
      {
        return message.getOriginItemId();
      }
    }
    return item.getParentId();
  }

  @Override
  public String getDriveDocumentCommentsUrl(DriveDocumentItem document,
      LinkType linkType)
  {
    // The suffix goes after the whole URL, so a fragment like "#/drive/file/D" becomes
    // "#/drive/file/D/comments". For a missing document it would be just "/comments", but this
    // overload receives an existing item.
    return getDriveDocumentUrl(document, linkType) + "/comments";
  }
}
