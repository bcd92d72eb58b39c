/*
 * Serves the navigation menu, workstream read state and profile menu to the frontend for the
 * current session user, whose authorization context is fetched anew on each call. Menu links come
 * from settings as a flat, level-tagged list. They are filtered by ShowInMenuFunction and by the
 * user's roles, then folded into a tree by buildChildList. ToFrontendModelVisitor turns each
 * server link into its frontend model, using my-contents entries fetched once up front in
 * getMenulinks. The other methods each delegate to one service with the same authorization
 * context.
 */
package de.braretix.onx.menu.presentation.server;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.business.LanguageService;
import com.ellebex.toro.common.shared.model.Language;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.MyContentsService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.MenuCreateEntityInfo;
import de.braretix.onx.container.shared.model.MyContentEntity;
import de.braretix.onx.menu.presentation.shared.MenuRemoteService;
import de.braretix.onx.menu.presentation.shared.model.FrontendAllEntitiesMenuLinkDefinition;
import de.braretix.onx.menu.presentation.shared.model.FrontendCustomMenuLinkDefinition;
import de.braretix.onx.menu.presentation.shared.model.FrontendEntityMenuLinkDefinition;
import de.braretix.onx.menu.presentation.shared.model.FrontendMenuLinkDefinition;
import de.braretix.onx.menu.presentation.shared.model.FrontendMyContentsMenuLinkDefinition;
import de.braretix.onx.menu.presentation.shared.model.FrontendMyPagesMenuLinkDefinition;
import de.braretix.onx.menu.presentation.shared.model.FrontendStaticMenuLinkDefinition;
import de.braretix.onx.menu.presentation.shared.model.FrontendWorkstreamReadEntries;
import de.braretix.onx.menu.presentation.shared.model.ProfileMenu;
import de.braretix.onx.menu.server.model.AllEntitiesMenuLinkDefinition;
import de.braretix.onx.menu.server.model.CustomMenuLinkDefinition;
import de.braretix.onx.menu.server.model.MenuLinkDefinition;
import de.braretix.onx.menu.server.model.MyContentsMenuLinkDefinition;
import de.braretix.onx.menu.server.model.MySubscribedPagesMenuLinkDefinition;
import de.braretix.onx.menu.server.model.StaticMenuLinkDefinition;
import de.braretix.onx.menu.shared.model.ExpandStatus;
import de.braretix.onx.menu.shared.model.MenuLinkLevel;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.workstream.business.WorkstreamReadService;
import de.braretix.onx.workstream.shared.model.WorkstreamReadClientModel;

import java.util.Collections;
import java.util.ListIterator;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class MenuRemoteServiceImpl implements MenuRemoteService {
  private final Settings _settings;
  private final SessionAuthorizationContextProvider _authorizationContextProvider;
  private final MyContentsService _myContentsService;
  private final WorkstreamReadService _workstreamReadService;
  private final LanguageService _languageService;
  private final ProfileTeaserService _profileTeaserService;
  private final EntityService _entityService;
  /**
   * Built once in the constructor from the EntityConfigService, which is not kept as a field of
   * its own; it decides per link type whether a configured link may appear at all.
   */
  private final Predicate<MenuLinkDefinition> _showInMenuPredicate;
  private final AppConfigService _appConfigService;

  @Autowired
  public MenuRemoteServiceImpl(final Settings settings,
                               final SessionAuthorizationContextProvider authorizationContextProvider,
                               final MyContentsService myContentsService,
                               final EntityConfigService entityConfigService,
                               final WorkstreamReadService workstreamReadService,
                               final LanguageService languageService,
                               final ProfileTeaserService profileTeaserService,
                               final EntityService entityService,
                               final AppConfigService appConfigService) {
    _settings = settings;
    _authorizationContextProvider = authorizationContextProvider;
    _myContentsService = myContentsService;
    _workstreamReadService = workstreamReadService;
    _languageService = languageService;

    _profileTeaserService = profileTeaserService;
    _entityService = entityService;


    // ShowInMenuFunction is static and holds only the entity config service, so one instance is
    // shared by all requests.
    _showInMenuPredicate = new ShowInMenuFunction(entityConfigService);
    _appConfigService = appConfigService;
  }

  @Override
  public ImmutableList<FrontendMenuLinkDefinition> getPageMenuLinks() {
    // A null entity type means no my-contents restriction, so every visible link is kept.
    return getMenulinks(null);
  }

  @Override
  public ImmutableList<FrontendMenuLinkDefinition> getPageMyEntityContentLinks(final EntityType entityType) {
    return getMenulinks(entityType);
  }


  @Nonnull
  private ImmutableList<FrontendMenuLinkDefinition> getMenulinks(@Nullable final EntityType myContentEntityType) {
    final AuthorizationContext authCtx = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
    final ImmutableSet<String> userRoles = authCtx.getStaticUserRolesForSearchQuery();
    final FluentIterable<MenuLinkDefinition> visibleMenuLinks =
        FluentIterable.from(_settings.getPageMenuLinks())
            .filter(_showInMenuPredicate);
    final FluentIterable<MyContentsMenuLinkDefinition> myContentMenuLinks =
        visibleMenuLinks
            .filter(MyContentsMenuLinkDefinition.class)
            .filter(mld -> getNonnullMenuLinkLevel(mld).getLevel() <= 0)
            .filter(mld -> !Collections.disjoint(userRoles, mld.getRoles()))
            .filter(mld -> myContentEntityType == null || myContentEntityType.equals(mld.getEntityType()));
    final ImmutableSet<EntityType> myContentsEntityTypes =
        myContentMenuLinks.transform(mld -> mld.getEntityType()).toSet();
    final ImmutableListMultimap<EntityType, MyContentEntity> myContentTeasers
        = _myContentsService.getMyContents(myContentsEntityTypes, authCtx);
    final ImmutableSet<MyContentsMenuLinkDefinition> myContentMenuLinksSet = myContentMenuLinks.toSet();
    final FluentIterable<MenuLinkDefinition> menuLinks =
        visibleMenuLinks
            .filter(menuLink -> myContentEntityType == null
                                || menuLink instanceof MySubscribedPagesMenuLinkDefinition
                                || myContentMenuLinksSet.contains(menuLink));
    // The list iterator lets buildChildList step back one element when it meets a link of another
    // level.
    final ListIterator<MenuLinkDefinition> menuLinkIterator = menuLinks.toList().listIterator();
    final ImmutableList<FrontendMenuLinkDefinition> result =
        buildChildList(menuLinkIterator, 0,
            new ToFrontendModelVisitor(authCtx, myContentTeasers, _settings.showIcons()), userRoles);
    return result;
  }

  @Nonnull
  private ImmutableList<FrontendMenuLinkDefinition> buildChildList(final ListIterator<MenuLinkDefinition> links,
                                                                   final int level,
                                                                   final ToFrontendModelVisitor toFrontendModelVisitor,
                                                                   final ImmutableSet<String> currentUserRoles) {
    // An exhausted iterator yields an empty list, which is also what a recursive call returns when
    // nothing is left.
    if (!links.hasNext()) {
      return ImmutableList.of();
    }
    final ImmutableList.Builder<FrontendMenuLinkDefinition> result = ImmutableList.builder();
    FrontendMenuLinkDefinition current = null;
    while (links.hasNext()) {
      final MenuLinkDefinition link = links.next();
      final MenuLinkLevel linkLevel = getNonnullMenuLinkLevel(link);
      // At the top call, with level 0, a link with a negative level ends the loop here, and it and
      // every link after it are left out of the result.
      if (linkLevel.getLevel() < level) {
        links.previous();
        return result.build();
      }
      else if (linkLevel.getLevel() > level) {
        links.previous();
        final ImmutableList<FrontendMenuLinkDefinition> children = buildChildList(links, linkLevel.getLevel(), toFrontendModelVisitor, currentUserRoles);
        // When the very first link read at this level is deeper, no sibling exists yet, so the
        // built children are not attached anywhere.
        if (current != null) {
          current.setChildren(children);
        }
      }
      else {
        // Conversion happens before the role check, and current is updated even when the link is
        // not added, so deeper links that follow are attached to this unlisted node rather than to
        // an earlier visible sibling.
        current = link.accept(toFrontendModelVisitor);
        if (!Collections.disjoint(currentUserRoles, link.getRoles())) {
          result.add(current);
        }
      }
    }
    return result.build();
  }

  @Nonnull
  private MenuLinkLevel getNonnullMenuLinkLevel(final MenuLinkDefinition link) {
    final MenuLinkLevel linkLevel = null == link.getLinkLevel() ? new MenuLinkLevel(0, ExpandStatus.DEFAULT) : link.getLinkLevel();
    return linkLevel;
  }

  @Override
  public MenuCreateEntityInfo getPageMenuCreateEntityInfo() {
    final AuthorizationContext authCtx = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
    return _entityService.getPageMenuCreateEntityInfo(authCtx);
  }

  @Override
  public void markWorkstreamRead(final ItemId id) {
    _workstreamReadService.markRead(id, _authorizationContextProvider.getAuthorizationContextForCurrentUser());
  }

  @Override
  public FrontendWorkstreamReadEntries getWorkstreamReadEntries(final ImmutableMap<ItemId, WorkstreamReadClientModel> existing,
                                                                final ImmutableSet<ItemId> missing) {
    // Clamped so the frontend always gets a poll ratio of at least 1: a setting of 0 or -3 becomes
    // 1, while 4 stays 4.
    final int pollRatio = Math.max(_settings.getWorkstreamReadPollRatio(), 1);
    // The client's known entries and missing ids are passed through together with the user's
    // context, and the returned map is sent back next to the poll ratio.
    final ImmutableMap<ItemId, WorkstreamReadClientModel> readEntries
        = _workstreamReadService.getUnreadWorkstreamEntries(existing, missing, _authorizationContextProvider.getAuthorizationContextForCurrentUser());
    return new FrontendWorkstreamReadEntries(readEntries, pollRatio);
  }

  @Override
  public ProfileMenu getProfileMenu() {
    final AuthorizationContext authCtx = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
    // Languages are looked up for the user's locale and copied into an immutable list for the
    // profile menu.
    final ImmutableList<Language> languages = ImmutableList.copyOf(_languageService.getAvailableLanguages(authCtx.getLocale()));

    final PersonId userId = authCtx.getUserId();
    // The teaser service takes a set of ids, so the single user id is wrapped in a one-element set
    // and its entry is read back from the returned map.
    final PersonTeaserModel person = _profileTeaserService.getPersonTeasersByIds(Set.of(userId), authCtx).get(userId);

    final ImmutableList<AppId> availableAppIds = _appConfigService.getAvailableAppIds(authCtx);
    // The allowed system actions are obtained through getAllowedSystemActions, which fetches the
    // authorization context a second time.
    return new ProfileMenu(person, languages, getAllowedSystemActions(), availableAppIds);
  }

  @Override
  @Nonnull
  public ImmutableSet<Action> getAllowedSystemActions() {
    AuthorizationContext authCtx = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
    // Returns what the authorization context's may gives for SYSTEM_FUNCTION_ACTIONS, the set
    // defined on MenuRemoteService.
    return authCtx.may(SYSTEM_FUNCTION_ACTIONS);
  }


  /**
   * Visibility predicate, written as a visitor so each link type answers for itself. Only
   * my-contents links can be hidden, namely when their entity type is not among the activated
   * entity types; every other type it overrides is always shown.
   */
  private static final class ShowInMenuFunction
      extends MenuLinkDefinition.StaticDefaultVisitor<Boolean>
      implements Predicate<MenuLinkDefinition> {
    private final EntityConfigService _entityConfigService;


    public ShowInMenuFunction(@Nonnull final EntityConfigService entityConfigService) {
      _entityConfigService = entityConfigService;
    }

    @Override
    public boolean apply(final MenuLinkDefinition input) {
      // A null link, or a null visitor result, counts as hidden because only Boolean.TRUE passes.
      return input != null && Boolean.TRUE.equals(input.accept(this));
    }

    @Override
    public Boolean visitCustomLink(final CustomMenuLinkDefinition c) {
      return Boolean.TRUE;
    }

    @Override
    protected Boolean visitStatic(final StaticMenuLinkDefinition s) {
      return Boolean.TRUE;
    }

    @Override
    public Boolean visitMyContentsLink(final MyContentsMenuLinkDefinition myContentLink) {
      // Checked against the entity config service on every call, so the result follows the current
      // activation state of entity types.
      return _entityConfigService.getOrderedActivatedEntityTypes().contains(myContentLink.getEntityType());
    }

    @Override
    public Boolean visitAllEntitiesLink(final AllEntitiesMenuLinkDefinition allEntitiesLink) {
      return Boolean.TRUE;
    }

    @Override
    public Boolean visitMySubscribedPagesLink(final MySubscribedPagesMenuLinkDefinition link) {
      return Boolean.TRUE;
    }
  }

  /**
   * Converts one server link into its frontend model for a single request. It is a non-static
   * inner class because it uses getNonnullMenuLinkLevel and the outer _myContentsService. It holds
   * the request's authorization context, the prefetched my-contents entries and the icon setting.
   */
  private final class ToFrontendModelVisitor
      extends MenuLinkDefinition.StaticDefaultVisitor<FrontendMenuLinkDefinition> {
    private final AuthorizationContext _authCtx;
    private final ImmutableListMultimap<EntityType, MyContentEntity> _myContentTeasers;
    private final boolean _showFirstLevelMenuIcons;

    private ToFrontendModelVisitor(@Nonnull final AuthorizationContext authCtx,
                                   @Nonnull final ImmutableListMultimap<EntityType, MyContentEntity> myContentTeasers, final boolean showFirstLevelMenuIcons) {
      _authCtx = authCtx;
      _myContentTeasers = myContentTeasers;
      _showFirstLevelMenuIcons = showFirstLevelMenuIcons;
    }

    private boolean shouldShowMenuIcons(final int linkLevel) {
      // Icons appear only at level 0 and only when settings enable them. Example: with icons on, a
      // level-0 link gets an icon and its children at level 1 do not, while a link at level -1 has
      // icons on its children.
      return linkLevel == 0 && _showFirstLevelMenuIcons;
    }

    @Override
    public FrontendMenuLinkDefinition visitMyContentsLink(final MyContentsMenuLinkDefinition myContentLink) {
      final MenuLinkLevel linkLevel = getNonnullMenuLinkLevel(myContentLink);
      final ExpandStatus expandStatus = linkLevel.getExpandStatus();
      final boolean showIcon = shouldShowMenuIcons(linkLevel.getLevel());
      final boolean showIconOnChildren = shouldShowMenuIcons(linkLevel.getLevel()+1);
      // Each content entity becomes an entity link carrying its type, id, name, the child icon
      // flag and its start and end times.
      final Function<MyContentEntity, FrontendEntityMenuLinkDefinition> toMenuLink = input -> input != null
          ? new FrontendEntityMenuLinkDefinition(
              input.getType(),
              input.getId(),
              input.getName(),
          showIconOnChildren, input.getStartAt(), input.getEndAt())
          : null;
      final EntityType entityType = myContentLink.getEntityType();
      // Reads only from the multimap filled in getMenulinks, which holds entries for no link
      // deeper than level 0; a type with no entries yields an empty list from the multimap.
      final ImmutableList<MyContentEntity> badges
          = linkLevel.getLevel() <= 0
            ? _myContentTeasers.get(entityType)
            // entries of nested links are not fetched
            : ImmutableList.<MyContentEntity>of();
      final ImmutableList<FrontendEntityMenuLinkDefinition> menuLinks
          = badges.stream().map(toMenuLink).collect(ImmutableList.toImmutableList());
      final FrontendMyContentsMenuLinkDefinition result = new FrontendMyContentsMenuLinkDefinition(expandStatus, entityType, menuLinks, showIcon);
      return result;
    }

    @Override
    public FrontendMenuLinkDefinition visitAllEntitiesLink(final AllEntitiesMenuLinkDefinition allEntitiesLink) {
      final MenuLinkLevel linkLevel = getNonnullMenuLinkLevel(allEntitiesLink);
      final ExpandStatus expandStatus = linkLevel.getExpandStatus();
      final boolean showIcon = shouldShowMenuIcons(linkLevel.getLevel());
      return new FrontendAllEntitiesMenuLinkDefinition(expandStatus, allEntitiesLink.getEntityType(), showIcon);
    }

    @Override
    public FrontendMenuLinkDefinition visitMySubscribedPagesLink(final MySubscribedPagesMenuLinkDefinition link) {
      final MenuLinkLevel rawLinkLevel = getNonnullMenuLinkLevel(link);
      final ExpandStatus expandStatus = rawLinkLevel.getExpandStatus();
      final boolean showIcon = shouldShowMenuIcons(rawLinkLevel.getLevel());
      final boolean showIconOnChildren = shouldShowMenuIcons(rawLinkLevel.getLevel()+1);
      final Function<MyContentEntity, FrontendEntityMenuLinkDefinition> toMenuLink = input -> input != null
          ? new FrontendEntityMenuLinkDefinition(
              input.getType(),
              input.getId(),
              input.getName(),
              showIconOnChildren,
              input.getStartAt(),
              input.getEndAt())
          : null;
      // Unlike my-contents, subscribed pages are fetched here, once per subscribed-pages link that
      // gets converted, for the link's root entity type.
      final ImmutableCollection<MyContentEntity> visibleSubscribedPages
          = rawLinkLevel.getLevel() <= 0
            ? _myContentsService.getMySubscribedPages(link.getRootEntityType(), _authCtx)
            // Don't show any pages if the sub-level is expanded
            : ImmutableList.<MyContentEntity>of();
      final ImmutableList<FrontendEntityMenuLinkDefinition> menuLinks
          = visibleSubscribedPages.stream().map(toMenuLink).filter(Objects::nonNull).collect(ImmutableList.toImmutableList());
      final FrontendMyPagesMenuLinkDefinition result = new FrontendMyPagesMenuLinkDefinition(expandStatus, link.getIcon(), menuLinks, showIcon);
      return result;
    }

    @Override
    public FrontendMenuLinkDefinition visitCustomLink(final CustomMenuLinkDefinition customLink) {
      // Uses the translation for the user's locale and otherwise the first translation in the map.
      // With no translations at all, Iterables.get throws IndexOutOfBoundsException, and
      // firstNonNull throws NullPointerException if both values are null.
      final String translatedText = MoreObjects.firstNonNull(
          customLink.getTranslations().get(_authCtx.getLocale()),
          Iterables.get(customLink.getTranslations().values(), 0)
      );
      final MenuLinkLevel linkLevel = getNonnullMenuLinkLevel(customLink);
      return new FrontendCustomMenuLinkDefinition(
          linkLevel.getExpandStatus(),
          customLink.getIcon(),
          customLink.getUrl(),
          translatedText,
          shouldShowMenuIcons(linkLevel.getLevel()));
    }

    @Override
    protected FrontendMenuLinkDefinition visitStatic(final StaticMenuLinkDefinition staticMenuLink) {
      final MenuLinkLevel linkLevel = getNonnullMenuLinkLevel(staticMenuLink);
      return new FrontendStaticMenuLinkDefinition(linkLevel.getExpandStatus(), staticMenuLink.getStaticMenuLink(), shouldShowMenuIcons(linkLevel.getLevel()));
    }

  }
}
