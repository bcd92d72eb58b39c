/*
 * Builds the search-result badge for a wiki chapter. The constructor passes the model id and
 * tracking info to the base presenter, then fills the view's icon, title, parent slot and
 * last-change date from the model. The icon and the title link both point to the history token
 * from token(). The parent slot gets a link to the containing wiki only when the model carries
 * wiki info.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.common.presentation.ui.HTMLUtil;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.InlineHyperlink;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.JCIconOnlyAnchor;
import de.braretix.onx.searchnew.presentation.client.SearchTrackingInfo;
import de.braretix.onx.searchnew.shared.model.ChapterSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.WikiInfo;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ChapterSearchResultBadgePresenter extends BaseSearchResultBadgePresenter {
    public ChapterSearchResultBadgePresenter(final ClientFactory clientFactory,
            final ChapterSearchResultBadgeModel model, final boolean displayParents,
            final boolean displayContextSwitch, @Nullable final SearchTrackingInfo searchTrackingInfo,
            @Nullable final String additionalOverlayStyleName) {
        super(clientFactory, displayContextSwitch, model.getId(), searchTrackingInfo, additionalOverlayStyleName);

        setIcon(model);
        setTitle(model);
        setParent(model);
        // setParent always runs, so displayParents only reaches the view as its enabled switch and
        // does not stop the parent widget from being built.
        _view.setParentEnabled(displayParents);
        setLastChangeDate(model.getModifyDate());
    }

    private void setTitle(final ChapterSearchResultBadgeModel model) {
        final String targetHistoryToken = token(model);
        final String name = model.getName();
        // A null name leaves the title widget unset, while the icon is still placed by setIcon.
        if (name != null) {
            final InlineHyperlink link = new InlineHyperlink(name, targetHistoryToken);
            // The plain text given to the constructor is replaced by escaped HTML that keeps the
            // highlight markup, and the tooltip gets the name with the highlight tags removed.
            link.setHTML(HTMLUtil.highlightedHtmlEscape(name));
            link.setTitle(HTMLUtil.removeHighlightTag(name));
            _view.setTitleWidget(link);
        }
    }

    private void setParent(final ChapterSearchResultBadgeModel model) {
        // The panel is created on every call but is handed to the view only when wiki info exists;
        // otherwise the view's parent widget is not touched.
        final FlowPanel parentWidget = new FlowPanel();

        final WikiInfo wikiInfo = model.getWikiInfo();
        if (wikiInfo != null) {
            final InlineHyperlink link = new InlineHyperlink(wikiInfo.getWikiName(),
                    "/wiki/wikis/" + wikiInfo.getWikiId());
            parentWidget.add(link);
            _view.setParentWidget(parentWidget);
        }
    }

    /**
     * For an id whose string form is WIKI_CHAPTER,42 the token becomes
     * /wiki/chapters/WIKI_CHAPTER%2C42. Ids without that exact prefix pass through unchanged.
     */
    @Nonnull
    private String token(final ChapterSearchResultBadgeModel model) {
        // encode the comma that separates the id type from its value
        return ("/wiki/chapters/" + model.getId()).replace("WIKI_CHAPTER,", "WIKI_CHAPTER%2C");
    }

    private void setIcon(final ChapterSearchResultBadgeModel model) {
        // The icon links to the same token as the title, so both open the same chapter.
        final JCIconOnlyAnchor anchor = new JCIconOnlyAnchor(IconType.BOOKMARK, token(model));
        anchor.addStyleName("action");
        anchor.addStyleName("badgeIcon");
        anchor.addStyleName("app-wiki-color");
        anchor.setTitle(HTMLUtil.removeHighlightTag(model.getName()));
        _view.setIconWidget(anchor);
    }
}
