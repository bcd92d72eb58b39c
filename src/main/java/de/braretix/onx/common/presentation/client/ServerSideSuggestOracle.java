/*
 * Suggest oracle that waits before querying a server and formats the results. Each request cancels
 * the pending one and schedules a timer after a short delay. When the timer fires, the subclass
 * search runs with a normalized query. The search results go through SearchResultCallback, which
 * turns each candidate into HTML with every match in bold, drops candidates that do not contain
 * the query, and passes the rest to the widget's callback. Stopping a timer also suppresses
 * results from a search that has already started.
 */
package de.braretix.onx.common.presentation.client;

import com.ellebex.toro.util.client.LoggingUtil;
import com.google.common.collect.Lists;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.SuggestOracle;

import de.braretix.onx.common.shared.util.StringUtil;

import java.util.List;

public abstract
        class ServerSideSuggestOracle<T, U extends DataSuggestion<T>>
        extends SuggestOracle {

    /**
     * Delay in milliseconds before a search starts. Typing within this window replaces the pending
     * request.
     */
    private static final int QUERY_DELAY = 250;

    /**
     * One pending or running suggestion request. The _stopped flag lets results from a superseded
     * search be discarded, even after the timer has fired.
     */
    protected class SuggestRequestTimer extends Timer {
        private boolean _stopped = false;
        private final Request _request;
        private final Callback _callback;

        public SuggestRequestTimer(final Request request,
                final Callback callback) {
            _request = request;
            _callback = callback;
        }

        /**
         * Normalizes the query before searching, and forwards results only while this timer has
         * not been stopped.
         */
        @Override
        public void run() {
            final String normalizedQuery =
                    StringUtil.normalizeSearch(_request.getQuery());
            search(_request, normalizedQuery, new Callback() {

                @Override
                public void onSuggestionsReady(final Request request,
                        final Response response) {
                    if (!_stopped) {
                        _callback.onSuggestionsReady(request, response);
                    }
                }
            });
        }

        /**
         * Cancels the timer if it has not fired yet. It also marks the request stopped, so a
         * search already under way cannot report back.
         */
        public void stop() {
            _stopped = true;
            super.cancel();
        }
    }

    /**
     * The current request's timer, or null when none is pending. Only the most recent request is
     * kept.
     */
    protected SuggestRequestTimer _timer;
    /**
     * Extra CSS class added to each suggestion's item panel. When null, only "itemInfo" is used.
     */
    protected String _additionalItemInfoStyleClass;

    /**
     * Turns a list of search results into a suggestion Response for the original request.
     */
    protected final class SearchResultCallback implements AsyncCallback<List<T>> {
        private final String _normalizedQuery;
        private final Request _request;
        private final Callback _callback;

        protected SearchResultCallback(final String normalizedQuery,
                final Request request, final Callback callback) {
            _normalizedQuery = normalizedQuery;
            _request = request;
            _callback = callback;
        }

        @Override
        public void onSuccess(final List<T> result) {
            LoggingUtil.debug("ServerSideSuggestOracle", "got "
                    + result.size() + " results: " + result);

            final Response response =
                    new Response(convertToFormattedSuggestions(
                            _normalizedQuery, result));
            _callback.onSuggestionsReady(_request, response);
        }

        /**
         * On failure the widget's callback is never invoked, so that request produces no
         * suggestions.
         */
        @Override
        public void onFailure(final Throwable caught) {
            // failures are ignored
        }
    }

    /**
     * Subclasses fetch candidates for the normalized query. They are expected to report through
     * the callback, typically by wrapping a SearchResultCallback.
     */
    protected abstract
            void
            search(final Request request,
                    final String normalizedQuery, final Callback callback);

    /**
     * Display strings contain <strong> tags and panel markup, so the widget must render them as
     * HTML.
     */
    @Override
    public boolean isDisplayStringHTML() {
        return true;
    }

    /**
     * For each candidate, the replacement string is highlighted with getLocatedName and wrapped in
     * panels. Their HTML becomes the display string. Candidates that throw
     * SuggestionNotMatchQueryException are left out, so the result may hold fewer items than
     * candidates.
     */
    private List<U> convertToFormattedSuggestions(final String query,
            final List<T> candidates) {
        final List<U> suggestions =
                Lists.newArrayListWithCapacity(candidates.size());
        for (final T data : candidates) {
            final String replacementString =
                    getReplacementStringFromDataSuggestion(data);
            final FlowPanel itemInfo = new FlowPanel();
            itemInfo.addStyleName("itemInfo");
            if (_additionalItemInfoStyleClass != null) {
                itemInfo.addStyleName(_additionalItemInfoStyleClass);
            }
            try {
                final String locatedName =
                        getLocatedName(query, replacementString);
                final FlowPanel locatedNamePanel = new FlowPanel();
                locatedNamePanel.add(new HTML(locatedName));
                itemInfo.add(locatedNamePanel);
                suggestions.add(createSuggestion(itemInfo.toString(),
                        replacementString, data));
            } catch (final SuggestionNotMatchQueryException e) {
                // candidates not matching the query are skipped
            }
        }
        return suggestions;
    }

    /**
     * Escapes the suggestion text and wraps each occurrence of the query in <strong>. Matches are
     * found in the normalized suggestion, but the text is cut from the original. Example: with
     * query length 2 and matches at 1 and 4 in a 7-character suggestion, the output is [0,1), bold
     * [1,3), [3,4), bold [4,6), then [6,7). Throws when nothing matches.
     */
    protected String getLocatedName(final String queryString,
            final String suggestString) throws SuggestionNotMatchQueryException {
        int index = 0;
        int cursor = 0;
        final String query = StringUtil.normalizeSearch(queryString);
        final String normalizedSuggestion =
                StringUtil.normalizeSearch(suggestString);
        // An empty normalized query matches everything, so the whole escaped text is returned
        // without highlighting.
        if (query.isEmpty()) {
            return escapeText(suggestString);
        }
        final StringBuilder locatedName = new StringBuilder();
        // The search resumes at the end of the previous match, so overlapping occurrences are not
        // highlighted.
        while ((index = normalizedSuggestion.indexOf(query, index)) != -1) {
            final int endIndex = index + queryString.length();
            final String part1 =
                    escapeText(suggestString.substring(cursor, index));
            final String part2 =
                    escapeText(suggestString.substring(index, endIndex));
            cursor = endIndex;
            locatedName.append(part1).append("<strong>").append(part2)
                    .append("</strong>");
            index = endIndex;
        }
        // A cursor still at 0 means no occurrence moved it forward, so the candidate is rejected.
        if (cursor == 0) {
            throw new SuggestionNotMatchQueryException();
        }
        // Adds the escaped remainder after the last match.
        final String end = escapeText(suggestString.substring(cursor));
        locatedName.append(end);
        return locatedName.toString();
    }

    public void setAdditionalItemInfoStyleClass(
            final String additionalItemInfoStyleClass) {
        _additionalItemInfoStyleClass = additionalItemInfoStyleClass;
    }

    /**
     * Builds the subclass suggestion from the HTML display string, the plain replacement string
     * and the source data.
     */
    protected abstract U createSuggestion(String displayString,
            String replacementString, T data);

    /**
     * Escapes text for HTML by setting it as plain text on a throwaway HTML widget and reading
     * back its markup.
     */
    protected String escapeText(final String escapeMe) {
        final HTML convertMe = new HTML();
        convertMe.setText(escapeMe);
        return convertMe.getHTML();
    }

    /**
     * The text that is shown, highlighted and inserted when the suggestion is picked.
     */
    protected abstract
            String
            getReplacementStringFromDataSuggestion(final T data);

    /**
     * Acts as a debounce: only the last request within QUERY_DELAY milliseconds leads to a search.
     */
    @Override
    public void requestSuggestions(final Request request,
            final Callback callback) {
        cancelSuggestionRequest();
        // give this request a bit of time in case it gets aborted by canceling
        // it
        _timer = new SuggestRequestTimer(request, callback);
        _timer.schedule(QUERY_DELAY);
    }

    /**
     * Can be called at any time. Afterwards, no results for the earlier request reach its
     * callback.
     */
    public void cancelSuggestionRequest() {
        if (_timer != null) {
            _timer.stop();
            _timer = null;
        }
    }
}
