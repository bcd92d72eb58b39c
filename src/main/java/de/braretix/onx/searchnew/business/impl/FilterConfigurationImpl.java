/*
 * Works out which search filter types a user may pick and in what order, from the configured
 * filter types, a fixed documents filter and the core apps available to the user.
 * getOrderedFilterTypes joins three sources. The first is the configured types that pass an
 * authorization-aware visitor predicate. The second is DOCUMENTS. The third is the types tied to
 * each available core app. The app configuration service is queried per call with the caller's
 * authorization context, and nothing is cached between calls.
 */
package de.braretix.onx.searchnew.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.appswitcher.model.UserCoreAppConfig;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.business.FilterConfiguration;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypeVisitor;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;

import java.util.HashMap;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class FilterConfigurationImpl
implements ServerEventHandler, FilterConfiguration {

    /**
     * Predicate over configured filter types, built fresh for each getConfiguredActiveFilterTypes
     * call so its cached app list belongs to one user and one request. App-bound types pass only
     * when the matching core app is available; types routed to the default case always pass.
     */
    private final class ActiveFilterTypeVissitor
    extends FilterTypeVisitor.FilterTypeVisitorPredicate {

        private final AuthorizationCheckContextWithUserId _authCtx;

        /**
         * Filled lazily on the first visitApp call and reused for the rest of this visitor's
         * filtering pass, so the app service is asked at most once per pass.
         */
        private ImmutableList<AppId> _availableApps;


        private ActiveFilterTypeVissitor(
            AuthorizationCheckContextWithUserId authCtx) {

            _authCtx = authCtx;
        }

        private Boolean visitApp(CoreApp app) {
            if (_availableApps == null) {
                _availableApps =
                    _appConfigService.getAvailableAppIds(_authCtx);
            }
            // Matches by id prefix, so any available id of the form "APP," followed by the core
            // app's id counts, including ids with further text after it.
            return _availableApps.stream().anyMatch(id -> id.getId()
                .startsWith("APP," + app.getAppId()));
        }

        @Nonnull
        @Override
        public Boolean visitMicroblogs() {
            return visitApp(CoreApp.SOCIAL);
        }

        @Override
        public Boolean visitDefault() {
            return Boolean.TRUE;
        }

        @Override
        public Boolean visitEntity(EntityType entityType) {
            // An entity filter needs both the social app and the entity type being among the
            // activated entity types; if either is missing the type is dropped.
            return visitApp(CoreApp.SOCIAL)
                && _entityConfigService.getOrderedActivatedEntityTypes()
                .contains(entityType);
        }

        @Override
        public Boolean visitNewsChannels() {
            return visitApp(CoreApp.NEWS);
        }

        @Override
        public Boolean visitNewsPosts() {
            return visitApp(CoreApp.NEWS);
        }

        @Override
        public Boolean visitWiki() {
            return visitApp(CoreApp.WIKI);
        }

        @Override
        public Boolean visitChapter() {
            return visitApp(CoreApp.WIKI);
        }

        @Override
        public Boolean visitArticle() {
            return visitApp(CoreApp.WIKI);
        }

        @Override
        public Boolean visitChats() {
            return visitApp(CoreApp.CONVERSATIONS);
        }
    }

    private final Settings _settings;
    private final EntityConfigService _entityConfigService;

    /**
     * Field-injected rather than passed to the public constructor, so it stays null until Spring
     * injects it; code must not call into the visitor or getAppSpecificFilterTypes before then.
     */
    @Autowired
    private AppConfigService _appConfigService;

    @Autowired
    public FilterConfigurationImpl(Settings settings,
        EntityConfigService entityConfigService) {

        _settings = settings;
        _entityConfigService = entityConfigService;
    }

    /**
     * Lets tests supply the app service directly instead of relying on field injection.
     */
    @VisibleForTesting
    protected FilterConfigurationImpl(Settings settings,
        EntityConfigService entityConfigService,
        AppConfigService appConfigService) {

        _settings = settings;
        _entityConfigService = entityConfigService;
        _appConfigService = appConfigService;
    }

    @Override
    public ImmutableSet<FilterType> getOrderedFilterTypes(
        AuthorizationCheckContextWithUserId authCtx) {

        // The result keeps first-seen order, so configured types lead, and a type that appears
        // again later, such as DOCUMENTS also being configured, stays at its earlier position.
        return FluentIterable.from(getConfiguredActiveFilterTypes(authCtx))
            .append(StaticFilterType.DOCUMENTS)
            .append(getAppSpecificFilterTypes(authCtx))
            // NOTE: this will remove duplicate elements
            .toSet();
    }

    @Nonnull
    private ImmutableSet<FilterType> getConfiguredActiveFilterTypes(
        AuthorizationCheckContextWithUserId authx) {
        return ImmutableSet.copyOf(Iterables.filter(
            _settings.getActiveFilterTypes(),
            new ActiveFilterTypeVissitor(authx)));
    }

    private ImmutableSet<FilterType> getAppSpecificFilterTypes(
        AuthorizationCheckContextWithUserId authCtx) {
        // Rebuilt on every call; apps absent from this map contribute no filter types.
        final HashMap<AppId, Set<FilterType>> appToFilterTypeMap =
            Maps.newHashMap();
        appToFilterTypeMap.put(CoreApp.NEWS.getAppId(), Set.of(StaticFilterType.NEWS_CHANNELS, StaticFilterType.NEWS_POSTS));
        appToFilterTypeMap.put(CoreApp.CONVERSATIONS.getAppId(), Set.of(StaticFilterType.CHATS));
        appToFilterTypeMap.put(CoreApp.WIKI.getAppId(), Set.of(StaticFilterType.WIKI_WIKIS, StaticFilterType.WIKI_CHAPTERS, StaticFilterType.WIKI_ARTICLES));
        appToFilterTypeMap.put(CoreApp.PEOPLE.getAppId(), Set.of(StaticFilterType.PROFILES));
        // Social maps to every activated entity type turned into its filter type, so a user with
        // social but no activated entity types gets nothing from it.
        final Set<FilterType> allActiveEntityTypes = _entityConfigService.getOrderedActivatedEntityTypes().stream().map(FilterTypes.GET_BY_TYPE).collect(Collectors.toSet());
        appToFilterTypeMap.put(CoreApp.SOCIAL.getAppId(), allActiveEntityTypes);
        // For example, available apps NEWS and PEOPLE give NEWS_CHANNELS, NEWS_POSTS and PROFILES,
        // and no available apps reduce to the empty Set.of(). The order within this part is not
        // fixed, because Set.of and Collectors.toSet make no ordering promise.
        return _appConfigService.getAvailableCoreAppsConfigs(authCtx)
            .stream()
            .map(UserCoreAppConfig::getApp)
            .map(CoreApp::getAppId)
            .map(appToFilterTypeMap::get)
            .filter(Predicate.not(Objects::isNull))
            .reduce(Set.of(), Sets::union)
            .stream()
            .collect(ImmutableSet.toImmutableSet());
    }
}
