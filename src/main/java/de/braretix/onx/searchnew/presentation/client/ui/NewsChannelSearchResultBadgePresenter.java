/*
 * Fills a search-result badge for a news channel. The constructor builds the channel's history
 * token from the model id, then points both an RSS icon and the title hyperlink at that token. It
 * then sets the last change date and switches parent display according to displayParents. The view
 * and setLastChangeDate come from BaseSearchResultBadgePresenter.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.common.presentation.ui.HTMLUtil;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.user.client.ui.InlineHyperlink;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.JCIconOnlyAnchor;
import de.braretix.onx.searchnew.presentation.client.SearchTrackingInfo;
import de.braretix.onx.searchnew.shared.model.NewsChannelSearchResultBadgeModel;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Presenter for news channel search results.
 */
@ParametersAreNonnullByDefault
public class NewsChannelSearchResultBadgePresenter extends BaseSearchResultBadgePresenter {

   public NewsChannelSearchResultBadgePresenter(final ClientFactory clientFactory,
                                                final NewsChannelSearchResultBadgeModel model,
                                                @Nullable final String searchString,
                                                final boolean displayParents,
                                                final boolean displayContextSwitch,
                                                @Nullable final SearchTrackingInfo searchTrackingInfo,
                                                @Nullable final String additionalOverlayStyleName) {
      super(clientFactory, displayContextSwitch, model.getId(), searchTrackingInfo, additionalOverlayStyleName);

      // For a model id whose getId() returns "42", the token is "/news/channel/42".
      final String targetHistoryToken = "/news/channel/" + model.getId().getId();
      final String title = model.getName();
      // The channel name is also the icon's tooltip, so the icon and the title link both lead to
      // the same channel.
      setIcon(title, targetHistoryToken);
      setTitle(title, targetHistoryToken);
      setLastChangeDate(model.getModifyDate());

      // The parent area follows the caller's displayParents flag directly.
      _view.setParentEnabled(displayParents);
   }

   private void setTitle(final String title, final String targetToken) {
      // The channel name is passed through HTMLUtil.highlightedHtmlEscape before it becomes the
      // link text.
      _view.setTitleWidget(new InlineHyperlink(HTMLUtil.highlightedHtmlEscape(title), targetToken));
   }

   private void setIcon(final String title, final String targetToken) {
      // The suppression covers only this declaration, which uses the JCIconOnlyAnchor constructor
      // that takes a history token.
      @SuppressWarnings("deprecation")
      final JCIconOnlyAnchor icon = new JCIconOnlyAnchor(IconType.RSS, targetToken);
      // Together these style names mark the icon as a news badge action and apply the news colour.
      icon.addStyleName("action");
      icon.addStyleName("badgeIcon");
      icon.addStyleName("news");
      icon.addStyleName("app-news-color");
      icon.setTitle(title);

      _view.setIconWidget(icon);
   }

}
