/*
 * Builds the row of headline tabs above search results from the current SearchParameters. The
 * public update may first fetch the context entity's name asynchronously, then the private update
 * clears the view and adds an entire-platform tab and a my-content tab. Each tab is a plain label
 * when it matches the current parameters and a navigation link otherwise. When the host enables
 * external search providers, one entry per non-default provider is appended once the provider list
 * arrives. The tab texts come from a two-step visitor lookup: the search context picks a
 * FilterTypeVisitor, and the filter type then picks the localized string.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HasWidgets;

import de.braretix.onx.container.presentation.client.EntityMediator;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.presentation.client.SearchClientFactory;
import de.braretix.onx.searchnew.presentation.client.SearchHandler;
import de.braretix.onx.searchnew.shared.model.FilterTypeVisitor;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchProvider;
import de.braretix.onx.searchnew.shared.model.SearchProviderId;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SearchHeadlinePresenter implements SearchHeadlineView.Presenter {
    /**
     * Only these two contexts produce wording that names the context entity, so only they pay for
     * the entity-info lookup in update.
     */
    private static final ImmutableSet<SearchContext> LOADING_NAME_NEEDED = ImmutableSet
            .of( SearchContext.ENTITY_AND_SUBENTITIES, SearchContext.ENTITY );
    private final SearchHeadlineView _view;
    private final SearchClientFactory _searchFactory;

    /**
     * Produces headline texts that embed the context entity's name, for example the contents or
     * members of that entity. The default filter yields an empty string here.
     */
    private static final class SearchInEntityVisitor implements FilterTypeVisitor<String> {
        private final String _entityName;

        private SearchInEntityVisitor( @Nonnull final String entityName ) {
            _entityName = entityName;
        }

        @Override
        public String visitDefault() {
            return "";
        }

        @Override
        public String visitAll() {
            return I18nMediator.SEARCH_MESSAGES.contentsOf( _entityName );
        }

        @Override
        public String visitProfiles() {
            return I18nMediator.SEARCH_MESSAGES.membersOf( _entityName );
        }

        @Override
        public String visitEntity( final EntityType entityType ) {
            return I18nMediator.getEntityMessagesByEntityType( entityType ).childEntitiesOf( entityType, _entityName );
        }

        @Override
        public String visitMicroblogs() {
            return I18nMediator.SEARCH_MESSAGES.microblogPostingsIn( _entityName );
        }

        @Override
        public String visitDocuments() {
            return I18nMediator.SEARCH_MESSAGES.documentsIn( _entityName );
        }

    }

    /**
     * One stateless text visitor per fixed search context. Each constant overrides only the filter
     * types it has wording for. The rest resolve to the default methods of FilterTypeVisitor,
     * which must exist because the constants override different subsets, for example only
     * ENTIRE_PLATFORM overrides visitChats.
     */
    private enum FilterTypeVisitors implements FilterTypeVisitor<String> {
        ENTIRE_PLATFORM {
            @Override
            public String visitDefault() {
                return "DEFAULT";
            }

            @Override
            public String visitAll() {
                return I18nMediator.SEARCH.allContents();
            }

            @Override
            public String visitNewsPosts() {
                return I18nMediator.SEARCH.allNewsPosts();
            }

            @Override
            public String visitNewsChannels() {
                return I18nMediator.SEARCH.allNewsChannels();
            }

            @Override
            public String visitProfiles() {
                return I18nMediator.SEARCH.allProfiles();
            }

            @Override
            public String visitEntity( final EntityType entityType ) {
                return I18nMediator.getEntityConstantsByEntityType( entityType ).allEntities( entityType );
            }

            @Override
            public String visitMicroblogs() {
                return I18nMediator.SEARCH.allMicroblogPostings();
            }

            @Override
            public String visitChats() {
                return I18nMediator.CHAT.allChats();
            }

            @Override
            public String visitDocuments() {
                return I18nMediator.SEARCH.allDocuments();
            }

            @Override
            public String visitWiki() {
                return I18nMediator.SEARCH.allWikis();
            }

            @Override
            public String visitChapter() {
                return I18nMediator.SEARCH.allChapters();
            }

            @Override
            public String visitArticle() {
                return I18nMediator.SEARCH.allArticles();
            }
        },
        /**
         * Has no visitProfiles or visitChats override, so those filter types get the interface's
         * default result under this context.
         */
        SUBSCRIPTION {
            @Nonnull
            @Override
            public String visitDefault() {
                return "";
            }

            @Override
            public String visitAll() {
                return I18nMediator.SEARCH.subscribedContents();
            }

            @Override
            public String visitNewsPosts() {
                return I18nMediator.SEARCH.subscribedNewsPosts();
            }

            @Override
            public String visitNewsChannels() {
                return I18nMediator.SEARCH.subscribedNewsChannels();
            }

            @Override
            public String visitEntity( final EntityType entityType ) {
                return I18nMediator.getEntityConstantsByEntityType( entityType ).subscribedEntities( entityType );
            }

            @Override
            public String visitMicroblogs() {
                return I18nMediator.SEARCH.subscribedMicroblogs();
            }

            @Override
            public String visitDocuments() {
                return I18nMediator.SEARCH.subscribedDocuments();
            }

            @Override
            public String visitWiki() {
                return I18nMediator.SEARCH.subscribedWikis();
            }

            @Override
            public String visitChapter() {
                return I18nMediator.SEARCH.subscribedChapters();
            }

            @Override
            public String visitArticle() {
                return I18nMediator.SEARCH.subscribedArticles();
            }
        },
        /**
         * Covers far fewer filter types than ENTIRE_PLATFORM: no news, wiki, chapter, article,
         * profile or chat wording.
         */
        MEMBER {
            @Override
            public String visitDefault() {
                return "";
            }

            @Override
            public String visitAll() {
                return I18nMediator.SEARCH.myMemberships();
            }

            @Override
            public String visitEntity( final EntityType entityType ) {
                return I18nMediator.getEntityConstantsByEntityType( entityType ).myEntityMemberships( entityType );
            }

            @Override
            public String visitMicroblogs() {
                return I18nMediator.SEARCH.myMicroblogPostingMemberships();
            }

            @Override
            public String visitDocuments() {
                return I18nMediator.SEARCH.myDocumentsMemberships();
            }
        },
        ADMIN {
            @Override
            public String visitDefault() {
                return "";
            }

            @Override
            public String visitAll() {
                return I18nMediator.SEARCH.myCreatedContents();
            }

            @Override
            public String visitEntity( final EntityType entityType ) {
                return I18nMediator.getEntityConstantsByEntityType( entityType ).entitiesWhereIamAdmin( entityType );
            }

            @Override
            public String visitMicroblogs() {
                return I18nMediator.SEARCH.microblogPostingsCreatedByMe();
            }

            @Override
            public String visitDocuments() {
                return I18nMediator.SEARCH.documentsCreatedByMe();
            }
        },
        /**
         * Has no visitProfiles override, which is why getMyContentContext swaps a PROFILES filter
         * to ALL before this visitor is used.
         */
        MY_CONTENT {
            @Nonnull
            @Override
            public String visitDefault() {
                return "";
            }

            @Override
            public String visitNewsPosts() {
                return I18nMediator.SEARCH.myNewsPosts();
            }

            @Override
            public String visitNewsChannels() {
                return I18nMediator.SEARCH.myNewsChannels();
            }

            @Override
            public String visitAll() {
                return I18nMediator.SEARCH.myContent();
            }

            @Override
            public String visitEntity( final EntityType entityType ) {
                return I18nMediator.getEntityConstantsByEntityType( entityType ).myEntities( entityType );
            }

            @Override
            public String visitMicroblogs() {
                return I18nMediator.SEARCH.myMicroblogPostings();
            }

            @Override
            public String visitDocuments() {
                return I18nMediator.SEARCH.myDocuments();
            }

            @Override
            public String visitWiki() {
                return I18nMediator.SEARCH.myWikis();
            }

            @Override
            public String visitChapter() {
                return I18nMediator.SEARCH.myChapters();
            }

            @Override
            public String visitArticle() {
                return I18nMediator.SEARCH.myArticles();
            }
        }
    }

    /**
     * First step of the lookup: turns a SearchContext into the FilterTypeVisitor that renders the
     * text. The fixed contexts return the shared enum singletons, while the entity contexts need a
     * fresh SearchInEntityVisitor bound to the entity name.
     */
    private static final class FilterTypeVisitorForSearchContextVisitor
            implements SearchContext.Visitor<FilterTypeVisitor<String>> {
        private final String _entityName;

        private FilterTypeVisitorForSearchContextVisitor( @Nonnull final String entityName ) {
            _entityName = entityName;
        }

        @Override
        public FilterTypeVisitor<String> visitEntirePlatform() {
            return FilterTypeVisitors.ENTIRE_PLATFORM;
        }

        @Override
        public FilterTypeVisitor<String> visitSubscription() {
            return FilterTypeVisitors.SUBSCRIPTION;
        }

        @Override
        public FilterTypeVisitor<String> visitMember() {
            return FilterTypeVisitors.MEMBER;
        }

        @Override
        public FilterTypeVisitor<String> visitAdmin() {
            return FilterTypeVisitors.ADMIN;
        }

        @Override
        public FilterTypeVisitor<String> visitMyContent() {
            return FilterTypeVisitors.MY_CONTENT;
        }

        @Override
        public FilterTypeVisitor<String> visitEntity() {
            return new SearchInEntityVisitor( _entityName );
        }

        /**
         * The entity context and the entity-with-subentities context share the same wording.
         */
        @Override
        public FilterTypeVisitor<String> visitEntityAndSubEntities() {
            return new SearchInEntityVisitor( _entityName );
        }
    }

    /**
     * The view is created once here and reused; every later update clears and refills it rather
     * than replacing it.
     */
    public SearchHeadlinePresenter( @Nonnull final SearchClientFactory searchFactory ) {
        super();
        _view = searchFactory.createSearchHeadlineView();
        _searchFactory = searchFactory;
    }

    @Override
    public void update( final SearchParameters searchParameters ) {
        final EntityId entityId = searchParameters.getContextEntityId();
        // The name lookup is skipped when there is no context entity or the context does not name
        // one. Either way the null result becomes the unknown-entity text later.
        if( null == entityId || !LOADING_NAME_NEEDED.contains( searchParameters.getSearchContext() ) ) {
            update( searchParameters, null );
        } else {
            // Rendering is deferred until the callback fires. A failed lookup still renders the
            // tabs, using the unknown-entity fallback name.
            EntityMediator.getInstance().getInfoById( entityId, new AsyncCallback<EntityInfo>() {

                @Override
                public void onSuccess( final EntityInfo result ) {
                    update( searchParameters, result );
                }

                @Override
                public void onFailure( final Throwable caught ) {
                    update( searchParameters, null );
                }
            } );
        }
    }

    private void update( @Nonnull final SearchParameters searchParameters, @Nullable final EntityInfo result ) {
        // Clearing first keeps repeated updates from stacking a second set of tabs onto the first.
        _view.clear();
        final String entityName = null != result ? result.getName() : I18nMediator.SEARCH.unknownEntity();
        // The entire-platform tab is the current parameters with only the context and provider
        // replaced. If the user is already searching the whole platform with the default provider,
        // addHeadline shows it as a label instead of a link.
        final SearchParameters allParameter = searchParameters.withSearchContext( SearchContext.ENTIRE_PLATFORM )
                .withSearchProvider( SearchProvider.JUCO_PROVIDER );
        addHeadline( getTextFor( allParameter, entityName ), allParameter, searchParameters );

        // The second tab is the current search moved into MY_CONTENT with the default provider.
        // getMyContentContext also adjusts the filter when needed.
        final SearchParameters myContentParameter = getMyContentContext( searchParameters )
                .withSearchProvider( SearchProvider.JUCO_PROVIDER );
        addHeadline( getTextFor( myContentParameter, entityName ), myContentParameter, searchParameters );

        final boolean useExternalSearchProvider = HostPropertiesMediator.getHostPropertiesBean()
                .isUseExternalSearchProvider();
        // Provider entries come from an asynchronous call, so they are appended after the two tabs
        // and only once the list has arrived.
        if( useExternalSearchProvider ) {
            _searchFactory.getAvailableSearchProvider( new AsyncCallback<ImmutableList<SearchProvider>>() {

                @Override
                public void onSuccess( final ImmutableList<SearchProvider> providerList ) {
                    for( final SearchProvider provider : providerList ) {

                        final SearchProviderId providerId = provider.getId();
                        // The default provider is skipped because the two tabs above already
                        // represent it.
                        if( providerId.equals( SearchProvider.JUCO_PROVIDER.getId() ) ) {
                            continue;
                        }

                        // The provider currently in use appears as a plain label. Every other
                        // provider becomes a link that keeps the current parameters and switches
                        // only the provider.
                        if( searchParameters.getSearchProvider().equals( providerId ) ) {
                            _view.addHeadlineLabel(
                                    _searchFactory.getProviderMessages( providerId ).getName( providerId ) );
                        } else {
                            _view.addHeadlineLink(
                                    _searchFactory.getProviderMessages( providerId ).getName( providerId ),
                                    SearchHandler.tokenFor( searchParameters.withSearchProvider( provider ) ) );
                        }
                    }
                }

                @Override
                public void onFailure( final Throwable e ) {
                    // we simply hide it in this case
                }
            } );
        }

    }

    /**
     * Shows the text as a plain label when newParameters describe the search already on screen,
     * otherwise as a link to the history token for newParameters. Equality is decided by
     * SearchParameters.isEqualTo.
     */
    protected void addHeadline( @Nonnull final String label, @Nonnull final SearchParameters newParameters,
            @Nonnull final SearchParameters currentParameters ) {
        if( currentParameters.isEqualTo( newParameters ) ) {
            _view.addHeadlineLabel( label );
        } else {
            _view.addHeadlineLink( label, SearchHandler.tokenFor( newParameters ) );
        }
    }

    @Nonnull
    private static SearchParameters getMyContentContext( @Nonnull final SearchParameters searchParameters ) {
        // With a PROFILES filter, MY_CONTENT has no matching wording, so the filter is widened to
        // ALL. For example, profiles in any context become my-content with ALL, and the tab then
        // reads with the my-content text.
        if( StaticFilterType.PROFILES.equals( searchParameters.getFilterType() ) ) {
            return searchParameters.withFilter( StaticFilterType.ALL ).withSearchContext( SearchContext.MY_CONTENT );
        }
        return searchParameters.withSearchContext( SearchContext.MY_CONTENT );
    }

    @Nonnull
    private static String getTextFor( @Nonnull final SearchParameters searchParameters,
            @Nonnull final String entityName ) {
        // A missing context falls back to entire platform and a missing filter to all. For
        // example, context SUBSCRIPTION with filter ALL picks the SUBSCRIPTION visitor, then
        // visitAll gives the subscribed-contents text. Parameters with neither set give the
        // all-contents text.
        final FilterTypeVisitor<String> visitor = searchParameters
                .getSearchContextOrEntirePlatform()
                .accept( new FilterTypeVisitorForSearchContextVisitor( entityName ) );
        return searchParameters.getFilterTypeOrAll().accept( visitor );
    }

    @Override
    public void appendView( final HasWidgets parent ) {
        // Adds the same view instance each time, so calling this for several parents moves the one
        // widget rather than copying it.
        parent.add( _view.asWidget() );
    }

    @Override
    public SearchHeadlineView getView() {
        return _view;
    }

}
