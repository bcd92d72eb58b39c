/*
 * Builds a search-result badge for a wiki article. The icon and the title both link to the
 * article's history token. The parent slot links to the wiki, and the view also gets the last
 * change date. Found-in fields are labelled through a resolver that names only the content field.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.ui.HTMLUtil;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.InlineHyperlink;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.FieldNameResolver;
import de.braretix.onx.common.presentation.client.ui.JCIconOnlyAnchor;
import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.searchnew.presentation.client.SearchTrackingInfo;
import de.braretix.onx.searchnew.shared.model.ArticleSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.WikiInfo;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ArticleSearchResultBadgePresenter extends BaseSearchResultBadgePresenter
{
	public ArticleSearchResultBadgePresenter(final ClientFactory clientFactory
			, final ArticleSearchResultBadgeModel model
			, final boolean displayParents
			, final boolean displayContextSwitch
			, @Nullable final SearchTrackingInfo searchTrackingInfo
			, @Nullable final String additionalOverlayStyleName)
	{
		// The model id is cast to SearchableId; an id of another type throws ClassCastException
		// here.
		super(clientFactory, displayContextSwitch, (SearchableId) model.getId(), searchTrackingInfo, additionalOverlayStyleName);
		setIcon(model);
		setTitle(model);
		
		setParent(model);
		// Parent display follows displayParents even when setParent found no wiki info and set no
		// widget.
		_view.setParentEnabled(displayParents);
		setLastChangeDate(model.getModifyDate());
		_view.addFoundIn(model.getFoundInFields(), ArticleFieldNameResolver.INSTANCE);
	}

	private void setTitle(final ArticleSearchResultBadgeModel model) {
		final String targetHistoryToken = token(model);
		final String name = model.getName();
		// With a null name no title widget is set at all.
		if (name != null) {
			final InlineHyperlink link = new InlineHyperlink(name, targetHistoryToken);
			// The link text keeps search highlighting as escaped HTML, while the tooltip gets the
			// name with highlight tags removed.
			link.setHTML(HTMLUtil.highlightedHtmlEscape(name));
			link.setTitle(HTMLUtil.removeHighlightTag(name));
			_view.setTitleWidget(link);
		}
	}
	
	private void setParent(final ArticleSearchResultBadgeModel model) {
		final FlowPanel parentWidget = new FlowPanel();
		final WikiInfo wikiInfo = model.getWikiInfo();
		// Without wiki info no parent widget is set.
		if(wikiInfo != null) {
			InlineHyperlink link = new InlineHyperlink(wikiInfo.getWikiName(), "/wiki/wikis/" + wikiInfo.getWikiId());
			parentWidget.add(link);
			_view.setParentWidget(parentWidget);
		}
	}

	@Nonnull
	private String token(final ArticleSearchResultBadgeModel model) {
		// the comma of the compound article id is escaped in the history token
		return ("/wiki/articles/" + model.getId()).replace("WIKI_ARTICLE,", "WIKI_ARTICLE%2C");
	}

	private void setIcon(final ArticleSearchResultBadgeModel model) {
		final JCIconOnlyAnchor icon = new JCIconOnlyAnchor(IconType.FILE_TEXT, token(model));
		icon.addStyleName("action");
		icon.addStyleName("badgeIcon");
		icon.addStyleName("app-wiki-color");
		icon.setTitle(HTMLUtil.removeHighlightTag(model.getName()));
		_view.setIconWidget(icon);
	}
	
	enum ArticleFieldNameResolver implements FieldNameResolver {

		INSTANCE;
		
		@Override
		public String resolveFieldName(final BadgeField field) {
			// A null field name would throw NullPointerException in a string switch; any name
			// other than content resolves to an empty label.
			switch(field.getName())
			{
				case "content":
					return I18nMediator.SEARCH.articleContent();
				default:
					return "";
			}
		}
	}
}
