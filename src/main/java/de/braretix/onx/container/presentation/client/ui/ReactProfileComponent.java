/*
 * Lets JavaScript host a GWT person-profile page inside a given DOM element, exported as
 * just.people.GWTProfileComponent. render resolves the person id, tab and encoded search
 * parameters and loads the person's details asynchronously. It then either updates the widget
 * already shown for that profile or replaces it with a new one. Static helpers hidden from
 * JavaScript build "/people/profile/" tokens and convert parameter tokens into them. Search state
 * travels as a seven-position list: person id, tab, context, filter, text, sort id and encoded
 * subfilter.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.google.common.base.MoreObjects;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HTMLPanel;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.TokenUtilClient;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.common.shared.util.TokenUtil;
import de.braretix.onx.person.presentation.client.ui.JustProfileAppWidget;
import de.braretix.onx.person.shared.model.PersonDetailsModel;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchSubFilterEncoder;
import de.braretix.onx.searchnew.shared.model.SearchTokenUtil;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.StaticSearchFacetParameters;
import de.braretix.onx.searchnew.shared.model.SubFilter;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import jsinterop.annotations.JsConstructor;
import jsinterop.annotations.JsIgnore;
import jsinterop.annotations.JsType;

@ParametersAreNonnullByDefault
@JsType(namespace = "just.people",
        name = "GWTProfileComponent")
public class ReactProfileComponent {

    public static final String TOKEN_PREFIX = "/people/profile/";
    /**
     * Prepended to parameter strings before parsing, so they are read as tokens with this prefix.
     */
    public static final String SEARCH_PARAM_PREFIX = "PROFILE.";

    /**
     * Positions in the parameter list; position 0 holds the person id and position 1 the tab, as
     * toParamArray writes them.
     */
    private static final int INDEX_CONTEXT = 2;
    private static final int INDEX_FILTER_TYPE_ID = 3;
    private static final int INDEX_SEARCH_STRING = 4;
    private static final int INDEX_SORT_TYPE_ID = 5;
    private static final int INDEX_SUBFILTER = 6;
    /**
     * Lists shorter than this are never turned into search parameters.
     */
    private static final int NUMBER_OF_PARAMS_FOR_SEARCH = 7;

    /**
     * One type code per position, seven in all, used both to encode tokens and to resolve parsed
     * values.
     */
    private static final String PARAM_TYPES = "LSSSSLS";
    /**
     * Seven nulls, one default per position, shared by encoding and parsing.
     */
    private static final Object[] DEFAULT_PARAMS = new Object[]{
            null, null, null, null, null, null, null
    };

    /**
     * Shared client factory singleton that supplies the person controller.
     */
    final ClientFactory _clientFactory = ClientFactoryImpl.INSTANCE;
    /**
     * Null until the first successful load; kept so a later render for the same profile updates it
     * in place.
     */
    private JustProfileAppWidget _profileWidget;
    private final HTMLPanel _rootPanel;

    @JsConstructor
    public ReactProfileComponent(final Element element) {

        // wrap adopts the existing element, and clear drops its current children so only this
        // component's content remains.
        _rootPanel = HTMLPanel.wrap(element);
        _rootPanel.clear();
        _rootPanel.addStyleName("reactProfileComponentGWTPanel");
        _rootPanel.addStyleName("just-page");
    }

    public void remove() {
        // Empties the panel and detaches it from its parent.
        _rootPanel.clear();
        _rootPanel.removeFromParent();
    }

    public void render(final String personIdString,
                       @Nullable final String selectedTab, @Nullable final String searchParams)
            throws TokenUtil.TokenParseException {

        // The id must be a base-10 number; otherwise Long.valueOf throws NumberFormatException
        // before any request is sent.
        final PersonId personId = PersonId.valueOf(Long.valueOf(personIdString, 10));
        final String tab = selectedTab != null ? selectedTab : "INFO";
        // Null when searchParams is null or fails to parse. It also ends up null below when fewer
        // than seven values are present, and then no search parameters are passed on.
        final List<?> params = getParamsFromString(searchParams);
        final SearchParameters finalSearchParameters =
                params != null ? ReactProfileComponent.parseSearchParams(params, personId) : null;

        _clientFactory.personClientFactory().personController().getPersonDetailsModelById(personId,
                new AsyncCallback<PersonDetailsModel>() {
                    @Override
                    public void onFailure(final Throwable caught) {
                        // TODO: user error message?
                    }

                    @Override
                    public void onSuccess(final PersonDetailsModel profile) {
                        // For the same profile, the widget is kept and only its tab and search
                        // change. A first load or a different profile builds a new widget instead.
                        if ((_profileWidget != null) && (_profileWidget.getProfileId()
                                                                       .equals(profile.getId().asProfileId()))) {
                            _profileWidget.updateView    (tab,
                                    finalSearchParameters, input -> {
                                    });
                        } else {
                            _profileWidget = new JustProfileAppWidget(
                                    _clientFactory, profile,
                                    tab, finalSearchParameters, input -> {
                            });
                            // Clearing first removes the previous profile widget before the new
                            // one is added.
                            _rootPanel.clear();
                            _rootPanel.add(_profileWidget);
                        }
                    }
                });
    }

    @Nonnull
    @JsIgnore
    public static String token(final PersonId personId) {
        // Person id 42 gives "/people/profile/42".
        return TOKEN_PREFIX + personId.getId();
    }

    @Nonnull
    @JsIgnore
    public static String token(final PersonId personId, final String selectedTab) {
        // Person id 42 with tab "INFO" gives "/people/profile/42/INFO".
        return TOKEN_PREFIX + personId.getId() + "/" + selectedTab;
    }

    @Nonnull
    @JsIgnore
    public static String token(final PersonId personId, final SearchParameters searchParameters) {

        // Positions 0 and 1 carry the person id and the fixed MY_CONTENT tab, followed by the
        // search fields. The result is "/people/profile/42/MY_CONTENT/" plus the encoded values.
        final Object[] params = toParamArray(personId, searchParameters);

        return TOKEN_PREFIX + personId.getId() + "/MY_CONTENT/"
               + TokenUtilClient.INSTANCE.encodeTokenParams(PARAM_TYPES, params, DEFAULT_PARAMS);
    }

    @Nonnull
    @JsIgnore
    public static String convertToNewProfileToken(String historyToken) {

        // The history token is read as a prefixed parameter string; a token that does not parse is
        // returned unchanged.
        final List<?> params = getParamsFromString(historyToken);
        if (params == null) {
            return historyToken;
        }

        // Position 0 is read as a Long; if no PersonId results, the token is returned unchanged.
        final PersonId personId = PersonId.valueOf((Long) params.get(0));
        if (personId == null) {
            return historyToken;
        }

        final String tab = params.size() > 1 && params.get(1) != null
                         ? (String) params.get(1) : null;

        // [42, "INFO", …] becomes "/people/profile/42/INFO". [42, "MY_CONTENT", …] or a missing
        // tab becomes "/people/profile/42", which drops the search fields.
        if (tab != null && !tab.equals("MY_CONTENT")) {
            return ReactProfileComponent.token(personId, tab);
        } else {
            return ReactProfileComponent.token(personId);
        }
    }

    @CheckForNull
    @JsIgnore
    private static List<?> getParamsFromString(@Nullable final String searchParams) {

        if (searchParams == null) {
            return null;
        }
        try {
            // Values are resolved to the types in PARAM_TYPES, with nulls as defaults, and copied
            // into a list; a parse failure yields null instead of throwing.
            return TokenUtilClient.INSTANCE.parse(SEARCH_PARAM_PREFIX + searchParams)
                    .resolveTypedParams(PARAM_TYPES, DEFAULT_PARAMS)
                    .getParams().stream().collect(Collectors.toList());
        } catch (TokenUtil.TokenParseException e) {
            return null;
        }
    }

    @Nonnull
    @JsIgnore
    private static final Object[] toParamArray(final PersonId personId, final SearchParameters searchParams) {


        // Each enum-like value is reduced to its name or id, and a null stays null, so every field
        // keeps its fixed position.
        final FilterType selectedFilter = searchParams.getFilterType();
        final SortType selectedSortType = searchParams.getSortType();
        final SearchContext searchContext = searchParams.getSearchContext();

        return new Object[

                ]{
                personId,
                "MY_CONTENT",
                searchContext != null ? searchContext.name() : null,
                selectedFilter != null ? selectedFilter.getName() : null,
                searchParams.getText(),
                selectedSortType != null ? selectedSortType.getId() : null,
                SearchSubFilterEncoder.encode(searchParams.getSubfilter())
        };
    }

    @CheckForNull
    @JsIgnore
    private static SearchParameters parseSearchParams(final List<?> params,
                                                      final PersonId personId) {
        // Null, empty or short lists produce null.
        if ((CollectionUtil.isEmpty(params)) || (params.size() < NUMBER_OF_PARAMS_FOR_SEARCH)) {
            return null;
        }

        final SearchContext context =
                SearchContext.getByName(
                        (String) params.get(INDEX_CONTEXT));

        // Missing text becomes "" so SearchParameters always gets a non-null string; filter,
        // context and sort are looked up from their stored name or id.
        final String searchString = MoreObjects.firstNonNull(
                (String) params.get(INDEX_SEARCH_STRING), "");
        final FilterType selectedFilter =
                FilterTypes.valueOf((String) params.get(INDEX_FILTER_TYPE_ID));
        final SortType sortType =
                SortType.getById((Long) params.get(INDEX_SORT_TYPE_ID));

        final Set<SubFilter> subFilter =
                SearchTokenUtil.getSubFilter(params, selectedFilter, INDEX_SUBFILTER);
        // The parameters are scoped to the person's profile id and use the default facets and the
        // PROFILE history token.
        return new SearchParameters(searchString, selectedFilter,
                context,
                personId.asProfileId(),
                null,
                sortType, subFilter, null, StaticSearchFacetParameters.DEFAULT_FACETS, HistoryToken.PROFILE);
    }

}
