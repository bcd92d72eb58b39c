/*
 * Turns a desktop history token, or a desktop URL on the system domain that carries one in its
 * fragment, into a ResolvedDesktopHistoryToken for mobile clients. resolveTokenFromUrl first
 * extracts the token, then resolveToken passes it through a chain of regex-based resolvers for
 * drive, homescreen, news, wiki, people and chat routes. Each resolver returns null when its
 * pattern does not match. The last step parses the token with TokenUtilServer and dispatches on
 * its kind through ResolveHistoryTokenVisitor, which may ask EntityAnchorService for anchored
 * components. A token that nothing resolves becomes ResolvedDesktopHistoryToken.INVALID, and the
 * service keeps no mutable state between calls.
 */
package de.braretix.onx.mobile;

import static com.google.common.collect.ImmutableSet.toImmutableSet;
import static de.braretix.onx.container.shared.model.StaticEntityTab.DOCUMENTS;
import static de.braretix.onx.container.shared.model.StaticEntityTab.INFORMATION;
import static de.braretix.onx.mobile.model.ResolvedDesktopHistoryTokenType.CHANNEL;
import static de.braretix.onx.mobile.model.ResolvedDesktopHistoryTokenType.CHAT;
import static de.braretix.onx.mobile.model.ResolvedDesktopHistoryTokenType.FILE;
import static de.braretix.onx.mobile.model.ResolvedDesktopHistoryTokenType.FOLDER;
import static de.braretix.onx.mobile.model.ResolvedDesktopHistoryTokenType.NEWS_CHANNEL;
import static de.braretix.onx.mobile.model.ResolvedDesktopHistoryTokenType.NEWS_COMMENTS;
import static de.braretix.onx.mobile.model.ResolvedDesktopHistoryTokenType.NEWS_POST;
import static de.braretix.onx.mobile.model.ResolvedDesktopHistoryTokenType.PEOPLE_GROUP;
import static de.braretix.onx.mobile.model.ResolvedDesktopHistoryTokenType.RESOURCE;
import static java.util.regex.Pattern.compile;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.chat.shared.model.ChatId;
import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.common.shared.server.util.TokenUtilServer;
import de.braretix.onx.common.shared.util.Functions;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.common.shared.util.HistoryTokenParser;
import de.braretix.onx.common.shared.util.HistoryTokenParser.TokenParam;
import de.braretix.onx.common.shared.util.TokenUtil.TokenParseException;
import de.braretix.onx.container.business.EntityAnchorService;
import de.braretix.onx.container.shared.model.EntityAnchorComponent;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.NewsChannelId;
import de.braretix.onx.container.shared.model.NewsPostId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.mobile.model.ResolvedDesktopHistoryToken;
import de.braretix.onx.mobile.model.ResolvedDesktopHistoryToken.AnchorToken;
import de.braretix.onx.mobile.model.ResolvedDesktopHistoryTokenType;
import de.braretix.onx.mobile.model.ResolvedDesktopHistoryTokenWithAnchor;
import de.braretix.onx.usergroup.model.UserGroupId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Transforms a desktop history token or URL into a resolved token for mobile clients.
 */
@ParametersAreNonnullByDefault
@Service
public class DesktopHistoryTokenResolverService {

  /**
   * Used only by the history-token path, to look up which entity components an anchor hash points
   * to under the caller's authorization.
   */
  private final EntityAnchorService _entityAnchorService;
  /**
   * Supplies the system domain prefix that absolute URLs must start with before their fragment is
   * treated as a desktop token.
   */
  private final ServerUrlUtil _serverUrlUtil;

  @Autowired
  public DesktopHistoryTokenResolverService(
      EntityAnchorService entityAnchorService,
      ServerUrlUtil serverUrlUtil) {
    _entityAnchorService = entityAnchorService;
    _serverUrlUtil = serverUrlUtil;
  }

  @Nonnull
  public ResolvedDesktopHistoryToken resolveToken(@Nullable String desktopHistoryToken,
      AuthorizationCheckContext authContext) {
    // A null token short-circuits to INVALID before any resolver runs, so the resolvers below
    // never see null.
    if (desktopHistoryToken == null) {
      return ResolvedDesktopHistoryToken.INVALID;
    }
    // The order here decides which resolver handles a token that several patterns could accept;
    // for example, a preview query is checked before the drive routes. Only the final parser-based
    // step needs the authorization context, so it alone is wrapped in a lambda that captures
    // authContext.
    Function<String, ResolvedDesktopHistoryToken> resolver = Functions.findFirstNonNull(
        this::resolveDrivePreviewToken,
        this::resolveHomescreenToken,
        this::resolveDriveToken,
        this::resolveLegacyNewsToken,
        this::resolveNewsToken,
        this::resolveWikiToken,
        this::resolvePeopleToken,
        this::resolveChatToken,
        t -> resolveHistoryToken(t, authContext));
    ResolvedDesktopHistoryToken resolvedToken = resolver.apply(desktopHistoryToken);
    // Mapping a null result to INVALID keeps this method's @Nonnull contract even when no resolver
    // recognised the token.
    return resolvedToken == null ? ResolvedDesktopHistoryToken.INVALID : resolvedToken;
  }

  @Nonnull
  public ResolvedDesktopHistoryToken resolveTokenFromUrl(
      @Nullable String url,
      AuthorizationCheckContext authContext) {
    // Unrelated or foreign URLs make getDesktopHistoryToken return null, which resolveToken then
    // turns into INVALID.
    return resolveToken(getDesktopHistoryToken(url), authContext);
  }

  /**
   * Filters desktop history token from a given URL.
   *
   * @param url Any URL
   *
   * @return null if URL is not a desktop history token, the token otherwise.
   */
  private @Nullable String getDesktopHistoryToken(@Nullable String url) {
    if (url == null) {
      return null;
    }
    // A string that is already a bare token such as "#/chat/..." is returned unchanged, without
    // URI parsing or the host check.
    if (isDesktopHistoryToken(url)) {
      return url;
    }
    // Strings that java.net.URI rejects yield null here instead of propagating URISyntaxException.
    URI parsedUrl = parseUri(url);
    if (parsedUrl == null) {
      return null;
    }
    // Relative URIs pass this check; absolute ones must belong to the system domain.
    if (!isSameHost(parsedUrl)) {
      return null;
    }
    String path = parsedUrl.getPath();
    // Only the desktop page path qualifies. For example, an absolute URL on the system domain with
    // path /toro/resource/html and fragment /chat/x yields the token "#/chat/x".
    boolean isDesktopLink = path != null
        && !path.isBlank()
        && path.startsWith("/toro/resource/html");
    if (!isDesktopLink) {
      return null;
    }
    String fragment = parsedUrl.getFragment();
    if (fragment == null) {
      return null;
    }
    // URI.getFragment drops the leading '#' and decodes percent escapes, so the '#' is restored to
    // give the same shape as a bare token. A fragment that starts with neither '!' nor '/' is
    // rejected by the check that follows.
    String token = "#" + fragment;
    return isDesktopHistoryToken(token) ? token : null;
  }

  private boolean isSameHost(URI uri) {
    // The comparison is a plain string prefix test on the whole URI, including scheme and host.
    return !uri.isAbsolute() || uri.toString().startsWith(_serverUrlUtil.getSystemDomainPrefix());
  }

  private @Nullable URI parseUri(@Nonnull String url) {
    try {
      return new URI(url);
    } catch (URISyntaxException e) {
      return null;
    }
  }

  private boolean isDesktopHistoryToken(@Nonnull String token) {
    // Both "#!" and "#/" forms count as desktop tokens; any other start is rejected.
    return token.startsWith("#!") || token.startsWith("#/");
  }

  @CheckForNull
  private ResolvedDesktopHistoryToken resolveHistoryToken(String token,
      AuthorizationCheckContext authContext) {
    try {
      // A parse failure, or a parser that yields no token, ends in null, which resolveToken
      // converts to INVALID.
      HistoryTokenParser parsed = TokenUtilServer.INSTANCE.parse(token);
      HistoryToken historyToken = parsed.getToken();
      if (historyToken == null) {
        return null;
      }
      // Double dispatch: the token calls the visit method for its own kind, and the visitor reads
      // ids from the parser that produced it.
      return historyToken.accept(new ResolveHistoryTokenVisitor(parsed, authContext));
    } catch (TokenParseException e) {
      return null;
    }
  }

  /**
   * Holds the parsed token and the authorization context for one resolution. Ids are read from the
   * parser's params, not from the HistoryToken argument, and kinds without a mobile counterpart
   * resolve to NOT_SUPPORTED.
   */
  @ParametersAreNonnullByDefault
  private class ResolveHistoryTokenVisitor implements HistoryToken.Visitor<ResolvedDesktopHistoryToken> {

    private final HistoryTokenParser _parsedToken;
    private final AuthorizationCheckContext _authContext;

    ResolveHistoryTokenVisitor(HistoryTokenParser parsedToken, AuthorizationCheckContext authContext) {
      _parsedToken = parsedToken;
      _authContext = authContext;
    }

    @Nonnull
    private ResolvedDesktopHistoryToken resolveToGlobalId(ItemType itemType) {
      List<TokenParam> tokenParams = _parsedToken.getParams();
      // The first param is the numeric id; without it there is nothing to resolve.
      if (tokenParams.isEmpty()) {
        return ResolvedDesktopHistoryToken.INVALID;
      }
      try {
        // A non-numeric param can end here either as a null Long or as a NumberFormatException,
        // and both cases become INVALID.
        Long id = tokenParams.get(0).asLong();
        if (id == null) {
          return ResolvedDesktopHistoryToken.INVALID;
        }
        GlobalId itemId = GlobalId.create(id, itemType);
        // Only entity ids get folder and anchor handling; any other GlobalId, such as a profile or
        // workstream message, is returned as a plain RESOURCE.
        if (!(itemId instanceof EntityId)) {
          return new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.RESOURCE, itemId);
        }

        return createResolvedTokenForGlobalId((EntityId) itemId);
      } catch (NumberFormatException e) {
        return ResolvedDesktopHistoryToken.INVALID;
      }
    }

    @Nonnull
    private ResolvedDesktopHistoryToken createResolvedTokenForGlobalId(
        EntityId entityId) {
      List<TokenParam> params = _parsedToken.getParams();
      // Folder links need at least three params: id, tab name, and a trailing folder path. For
      // example, params [id, "DOCUMENTS", "/folder/ab-12"] resolve to FOLDER with drive document
      // id "ab-12". A last param that does not fully match the folder pattern falls through to the
      // hash check.
      if (params.size() > 2) {
        if (DOCUMENTS.name().equals(params.get(1).asString())) {
          Matcher folderUrlMatcher = ENTITY_FOLDER_URL.matcher(Iterables.getLast(params).asString());
          if (folderUrlMatcher.matches()) {
            return new ResolvedDesktopHistoryToken(FOLDER,
                new DriveDocumentId(folderUrlMatcher.group(1)));
          }
        }
      }

      // Without a hash the entity opens as a plain resource; with one, the anchor is resolved to
      // the components that contain it.
      String hash = _parsedToken.getHash();
      if (hash == null) {
        return new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.RESOURCE, entityId);
      } else {
        ImmutableSet<EntityAnchorComponent> components =
            _entityAnchorService.getComponentsForHash(entityId, hash, _authContext);
        // Components with no mobile name map to null and are dropped, and the set collapses
        // duplicate names, so the anchor may list fewer names than components.
        ImmutableSet<String> componentNames = components.stream()
            .map(DesktopHistoryTokenResolverService::entityAnchorComponentString)
            .filter(Objects::nonNull)
            .collect(toImmutableSet());
        return new AnchorToken(entityId, hash, componentNames);
      }
    }

    @Override
    @Nonnull
    public ResolvedDesktopHistoryToken visitWorkstreamItem(HistoryToken historyToken) {
      return resolveToGlobalId(ItemType.WORKSTREAM_MESSAGE);
    }

    @Override
    @Nonnull
    public ResolvedDesktopHistoryToken visitEntity(HistoryToken historyToken) {
      // Entity tokens take the full path through createResolvedTokenForGlobalId, because
      // ItemType.ENTITY yields an EntityId.
      return resolveToGlobalId(ItemType.ENTITY);
    }

    @Override
    @Nonnull
    public ResolvedDesktopHistoryToken visitAllEntities(HistoryToken historyToken) {
      // Needs no params: the all-entities view is a fixed result.
      return ResolvedDesktopHistoryToken.ALL_ENTITIES;
    }

    @Override
    @Nonnull
    public ResolvedDesktopHistoryToken visitProfile(HistoryToken historyToken) {
      return resolveToGlobalId(ItemType.PROFILE);
    }

    @Override
    @Nonnull
    public ResolvedDesktopHistoryToken visitStart(HistoryToken historyToken) {
      return ResolvedDesktopHistoryToken.STARTPAGE;
    }

    @Override
    @Nonnull
    public ResolvedDesktopHistoryToken visitHome(HistoryToken historyToken) {
      return ResolvedDesktopHistoryToken.HOME;
    }

    @Override
    @Nonnull
    public ResolvedDesktopHistoryToken visitSuperAdminFunctions(HistoryToken historyToken) {
      return visitDefault(historyToken);
    }

    @Override
    @Nonnull
    public ResolvedDesktopHistoryToken visitMdlDocument(HistoryToken historyToken) {
      return visitDefault(historyToken);
    }

    @Override
    @Nonnull
    public ResolvedDesktopHistoryToken visitMdlImage(HistoryToken historyToken) {
      // Album images resolve by id like other items, while albums and album lists fall to
      // NOT_SUPPORTED.
      return resolveToGlobalId(ItemType.ALBUM_IMAGE);
    }

    /**
     * Shared fallback for every token kind that mobile clients cannot open.
     */
    private @Nonnull ResolvedDesktopHistoryToken visitDefault(HistoryToken historyToken) {
      return ResolvedDesktopHistoryToken.NOT_SUPPORTED;
    }

    @Override
    @Nonnull
    public ResolvedDesktopHistoryToken visitSettings(HistoryToken historyToken) {
      return visitDefault(historyToken);
    }

    @Override
    @Nonnull
    public ResolvedDesktopHistoryToken visitMyDraftEntities(HistoryToken historyToken) {
      return visitDefault(historyToken);
    }

    @Override
    @Nonnull
    public ResolvedDesktopHistoryToken visitWikiEditorVersions(HistoryToken historyToken) {
      return visitDefault(historyToken);
    }

    @Override
    @Nonnull
    public ResolvedDesktopHistoryToken visitEntityVersionCompare(HistoryToken historyToken) {
      return visitDefault(historyToken);
    }

    @Override
    @Nonnull
    public ResolvedDesktopHistoryToken visitSurvey(HistoryToken historyToken) {
      return visitDefault(historyToken);
    }

    @Override
    @Nonnull
    public ResolvedDesktopHistoryToken visitConfigSurvey(HistoryToken historyToken) {
      return visitDefault(historyToken);
    }

    @Override
    @Nonnull
    public ResolvedDesktopHistoryToken visitSearchText(HistoryToken historyToken) {
      return visitDefault(historyToken);
    }

    @Override
    @Nonnull
    public ResolvedDesktopHistoryToken visitFriends(HistoryToken historyToken) {
      return visitDefault(historyToken);
    }

    @Override
    @Nonnull
    public ResolvedDesktopHistoryToken visitInfo(HistoryToken historyToken) {
      return visitDefault(historyToken);
    }

    @Override
    @Nonnull
    public ResolvedDesktopHistoryToken visitConfigEntity(HistoryToken historyToken) {
      return visitDefault(historyToken);
    }

    @Override
    @Nonnull
    public ResolvedDesktopHistoryToken visitMdlAlbum(HistoryToken historyToken) {
      return visitDefault(historyToken);
    }

    @Override
    @Nonnull
    public ResolvedDesktopHistoryToken visitAlbums(HistoryToken historyToken) {
      return visitDefault(historyToken);
    }

    @Override
    @Nonnull
    public ResolvedDesktopHistoryToken visitModifyDefaultEntityDesign(HistoryToken historyToken) {
      return visitDefault(historyToken);
    }

    @Override
    @Nonnull
    public ResolvedDesktopHistoryToken visitDrivePreview(HistoryToken historyToken) {
      // The first param is taken as the drive document id string; a token without params is
      // INVALID.
      List<TokenParam> tokenParams = _parsedToken.getParams();
      if (tokenParams.isEmpty()) {
        return ResolvedDesktopHistoryToken.INVALID;
      }
      String id = tokenParams.get(0).asString();
      return new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.FILE,
          new DriveDocumentId(id));
    }
  }

  /**
   * Accepts an optional leading '#', then file or folder, then an id of hex digits and dashes.
   * Because callers use matches(), any trailing text such as a query makes the whole pattern fail,
   * while an empty id still matches.
   */
  private static final Pattern DRIVE_URL = compile(
      "^#?/drive/(file|folder)/([0-9A-Fa-f-]*)");

  /**
   * Matches only "/drive/shares", with or without '#'; a deeper path under shares does not match.
   */
  private static final Pattern DRIVE_SHARES_URL = compile(
      "^#?/drive/shares");

  /**
   * Finds previewDocumentId anywhere after a '?', whatever route precedes it.
   */
  private static final Pattern DRIVE_PREVIEW_URL = compile(
      ".*\\?previewDocumentId=([0-9A-Fa-f-]*).*");

  /**
   * Must match the whole last token param, for example "/folder/ab-12", capturing "ab-12".
   */
  private static final Pattern ENTITY_FOLDER_URL = compile(
      "/folder/([0-9A-Fa-f-]*)");

  /**
   * Any run of '?' after homescreen is skipped and the rest captured. For example,
   * "#/homescreen?notification" captures "notification", while "#/homescreen" captures an empty
   * string.
   */
  private static final Pattern HOMESCREEN_URL = compile(
      "^#?/homescreen\\?*(.*)");


  /**
   * The id group is optional, so "#/archivednews/channel" leaves group 2 null.
   */
  private static final Pattern LEGACY_NEWS_URL = compile("^#?/archivednews/(feed|channel|posts)/?(.+)?");
  /**
   * The id group stops at '/', '#' or '%', so "#/news/posts/abc%23comments" captures "abc" and the
   * trailing ".*" absorbs the rest.
   */
  private static final Pattern NEWS_URL = compile("^#?/news/(feed|channel|posts|events)/?([^/#%]*)?/?.*");

  private static final Pattern TASKS_URL = compile("^#?/tasks/filter/([^/]+)/?(.+)?");

  /**
   * For "#/wiki/articles/123?heading=intro", group 1 is "articles", group 2 is "123" and group 3
   * is "heading=intro". A plain "#/wiki" leaves group 1 null.
   */
  private static final Pattern WIKI_URL = compile("^#?/wiki/?(wikis|chapters|articles)?/?([^?]+)?\\??(.+)?");

  /**
   * Group 2 holds everything after the section name and may be empty.
   */
  private static final Pattern PEOPLE_URL = compile("^#?/people/(profile|groups|users|birthday-list)/?(.*)?");

  /**
   * Group 1 is whatever follows "/chat/", and it is handed to ChatId parsing.
   */
  private static final Pattern CHAT_URL = compile("^#?/chat/?(.*)?");

  private @CheckForNull ResolvedDesktopHistoryToken resolveDrivePreviewToken(String token) {
    Matcher previewUrlMatcher = DRIVE_PREVIEW_URL.matcher(token);
    if (previewUrlMatcher.matches()) {
      // The captured id may be empty when the query has no value after '='.
      return new ResolvedDesktopHistoryToken(FILE, new DriveDocumentId(previewUrlMatcher.group(1)));
    }
    return null;
  }

  private @CheckForNull ResolvedDesktopHistoryToken resolveDriveToken(String token) {
    Matcher driveUrlMatcher = DRIVE_URL.matcher(token);
    Matcher sharesUrlMatcher = DRIVE_SHARES_URL.matcher(token);
    if (driveUrlMatcher.matches()) {
      // The pattern allows only file or folder, so the default branch effectively serves "file".
      switch (driveUrlMatcher.group(1)) {
        case "folder": return new ResolvedDesktopHistoryToken(FOLDER, new DriveDocumentId(driveUrlMatcher.group(2)));
        case "file": // fall through
        default: return new ResolvedDesktopHistoryToken(FILE, new DriveDocumentId(driveUrlMatcher.group(2)));
      }
    } else if (sharesUrlMatcher.matches()) {
      return ResolvedDesktopHistoryToken.SHARES;
    }
    return null;
  }

  private @CheckForNull ResolvedDesktopHistoryToken resolveLegacyNewsToken(String token) {
    Matcher legacyNewsMatcher = LEGACY_NEWS_URL.matcher(token);
    if (legacyNewsMatcher.matches()) {
      switch (legacyNewsMatcher.group(1)) {
        case "feed":
          return ResolvedDesktopHistoryToken.FEED;
        case "channel": {
          // When no item id can be parsed, the link shows the channel list instead of failing.
          ItemId itemId = ItemId.parse(legacyNewsMatcher.group(2));
          if (itemId == null) {
            return ResolvedDesktopHistoryToken.CHANNELS;
          }
          return new ResolvedDesktopHistoryToken(CHANNEL, itemId);
        }
        case "posts": {
          // A posts link without a parsable message id has no list to fall back to, so it is
          // INVALID.
          WorkstreamMessageId postId = WorkstreamMessageId.parse(legacyNewsMatcher.group(2));
          if (postId == null) {
            return ResolvedDesktopHistoryToken.INVALID;
          }
          return new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.RESOURCE, postId);
        }
        default:
          // The pattern admits only feed, channel and posts, so matching tokens do not reach this
          // branch.
          return ResolvedDesktopHistoryToken.INVALID;
      }
    }
    return null;
  }

  private @CheckForNull ResolvedDesktopHistoryToken resolveNewsToken(String token) {
    Matcher newsMatcher = NEWS_URL.matcher(token);
    if (newsMatcher.matches()) {
      switch (newsMatcher.group(1)) {
        case "feed":
          // Feed and events ignore any id or trailing path that the pattern accepted.
          return ResolvedDesktopHistoryToken.NEWS_FEED;

        case "events":
          return ResolvedDesktopHistoryToken.EVENTS;

        case "channel":
          String untypedNewsChannelId = newsMatcher.group(2);
          // The "[^/#%]*" group matches empty rather than null when the id is absent, so both an
          // empty and a null id show the channel list.
          if(untypedNewsChannelId == null || untypedNewsChannelId.isEmpty()) {
            return ResolvedDesktopHistoryToken.NEWS_CHANNELS;
          }
          return new ResolvedDesktopHistoryToken(NEWS_CHANNEL, new NewsChannelId(untypedNewsChannelId));

        case "posts":
          // For "#/news/posts/abc#comments" the group stops at '#', giving post id "abc"; the
          // suffix is checked below.
          String untypedPostId = newsMatcher.group(2);
          if (untypedPostId == null || untypedPostId.isEmpty()) {
            return ResolvedDesktopHistoryToken.INVALID;
          }
          // Check for comments, so that both:
          // .../news/posts/<postId>#comments
          // .../news/posts/<postId>%23comments
          // will end up in posts comments view.
          if (token.endsWith("#comments") || token.endsWith("%23comments")) {
            return new ResolvedDesktopHistoryToken(NEWS_COMMENTS, new NewsPostId(untypedPostId));
          }
          return new ResolvedDesktopHistoryToken(NEWS_POST, new NewsPostId(untypedPostId));
        default:
          // The pattern admits only the four words above, so matching tokens do not reach this
          // branch.
          return ResolvedDesktopHistoryToken.INVALID;
      }
    }
    return null;
  }

  private @CheckForNull ResolvedDesktopHistoryToken resolveWikiToken(String token) {
    Matcher wikiMatcher = WIKI_URL.matcher(token);
    if (wikiMatcher.matches()) {
      // A bare "#/wiki" or "#/wiki/" with no section opens the wiki overview.
      if (wikiMatcher.group(1) == null) {
        return ResolvedDesktopHistoryToken.WIKI;
      }

      ItemId itemId = ItemId.parse(wikiMatcher.group(2));
      String queryParameter = orEmpty(wikiMatcher.group(3));
      // For example, "heading=intro" splits into ["heading", "intro"] and gives heading "intro",
      // while "heading=a=b" splits into three parts and gives no heading.
      String[] queryParameterParts = queryParameter.split("=");
      // Only a query of the form 'heading=<heading-anchor>' yields a heading anchor.
      String headingId = (queryParameterParts.length == 2 && "heading".equals(queryParameterParts[0]))
          ? queryParameterParts[1]
          : null;

      // A section without a parsable item id also falls back to the wiki overview rather than
      // INVALID.
      return itemId == null ? ResolvedDesktopHistoryToken.WIKI : new ResolvedDesktopHistoryTokenWithAnchor(RESOURCE,
          itemId, headingId
      );
    }
    return null;
  }

  private @Nonnull String orEmpty(@Nullable String string) {
    return string == null ? "" : string;
  }

  private @CheckForNull ResolvedDesktopHistoryToken resolvePeopleToken(String token) {
    Matcher peopleMatcher = PEOPLE_URL.matcher(token);
    if (peopleMatcher.matches()) {
      switch (peopleMatcher.group(1)) {
        case "profile":
          // An unparsable profile id returns null, the same result as a non-matching pattern, not
          // INVALID.
          var id = GlobalId.parseId(peopleMatcher.group(2));
          return id != null ? new ResolvedDesktopHistoryToken(RESOURCE, new ProfileId(id)) : null;

        case "groups":
          // A missing or unparsable group id shows the group list instead.
          Optional<UserGroupId> userGroupId = UserGroupId.parse(peopleMatcher.group(2));
          return userGroupId
              .map(groupId -> new ResolvedDesktopHistoryToken(PEOPLE_GROUP, groupId))
              .orElse(ResolvedDesktopHistoryToken.PEOPLE_GROUPS);

        case "users":
          return ResolvedDesktopHistoryToken.PEOPLE_USERS;

        case "birthday-list":
          return ResolvedDesktopHistoryToken.PEOPLE_BIRTHDAYS;


        default:
          return ResolvedDesktopHistoryToken.INVALID;
      }
    }
    return null;
  }

  private @CheckForNull ResolvedDesktopHistoryToken resolveChatToken(String token) {
    Matcher chatMatcher = CHAT_URL.matcher(token);
    if (chatMatcher.matches()) {
      try {
        String chatIdCandidate = chatMatcher.group(1);
        // An empty or malformed chat id surfaces as IdParseException and becomes INVALID below.
        ChatId chatId = ChatId.parseNonnull(chatIdCandidate);

        return new ResolvedDesktopHistoryToken(CHAT, chatId);
      } catch (IdParseException e) {
        return ResolvedDesktopHistoryToken.INVALID;
      }
    }
    return null;
  }

  private @CheckForNull ResolvedDesktopHistoryToken resolveHomescreenToken(String token) {
    Matcher homescreenUrlMatcher = HOMESCREEN_URL.matcher(token);
    if (homescreenUrlMatcher.matches()) {
      // Only an exact "notification" opens the notification center; "#/homescreen?notification&x"
      // falls back to HOME.
      if ("notification".equals(homescreenUrlMatcher.group(1))) {
        return ResolvedDesktopHistoryToken.NOTIFICATION_CENTER;
      }
      return ResolvedDesktopHistoryToken.HOME;
    }
    return null;
  }

  /**
   * Maps an anchor component to the name mobile clients use; DESCRIPTION maps to the INFORMATION
   * tab name. Any component not listed returns null and is filtered out by the caller.
   */
  @CheckForNull
  private static String entityAnchorComponentString(EntityAnchorComponent component) {
    switch (component) {
      case DESCRIPTION:
        return INFORMATION.getName();
      case MULTI_WIKI:
        return StaticComponentType.MULTI_WIKI.getName();
      case RAW_EDITOR1:
        return StaticComponentType.RAW_EDITOR1.getName();
      case RAW_EDITOR2:
        return StaticComponentType.RAW_EDITOR2.getName();
      case RAW_EDITOR3:
        return StaticComponentType.RAW_EDITOR3.getName();
      case RAW_EDITOR4:
        return StaticComponentType.RAW_EDITOR4.getName();
      case WIKI_EDITOR:
        return StaticComponentType.WIKI_EDITOR.getName();
      default:
        return null;
    }
  }
}
