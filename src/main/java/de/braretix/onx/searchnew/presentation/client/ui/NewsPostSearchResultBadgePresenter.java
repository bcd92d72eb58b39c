/*
 * Fills a search-result badge for a single news post. The title links to the post's history token,
 * while a comments icon with a localized tooltip carries an empty target. When the model has a
 * channel title, a hyperlink to that channel is set as the parent widget. The final parent
 * visibility follows displayParents.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.ui.HTMLUtil;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.user.client.ui.InlineHyperlink;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.JCIconOnlyAnchor;
import de.braretix.onx.searchnew.presentation.client.SearchTrackingInfo;
import de.braretix.onx.searchnew.shared.model.NewsPostSearchResultBadgeModel;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NewsPostSearchResultBadgePresenter extends BaseSearchResultBadgePresenter {

   private final NewsPostSearchResultBadgeModel _model;
   private final String _targetHistoryToken;

   public NewsPostSearchResultBadgePresenter(final ClientFactory clientFactory,
                                             final NewsPostSearchResultBadgeModel model,
                                             @Nullable final String searchString,
                                             final boolean displayParents,
                                             final boolean displayContextSwitch,
                                             @Nullable final SearchTrackingInfo searchTrackingInfo,
                                             @Nullable final String additionalOverlayStyleName) {
      super(clientFactory, displayContextSwitch, model.getId(), searchTrackingInfo, additionalOverlayStyleName);
      _model = model;
      // This token is used only by the title link; the icon is built with an empty target.
      _targetHistoryToken = "/news/posts/" + _model.getId().getId();
      setIcon(IconType.COMMENTS);
      setTitle();
      setLastChangeDate(_model.getModifyDate());
      _view.setParentEnabled(true);
      // The parent link uses the same "/news/channel/" token format as the channel badge; without
      // a channel title no parent widget is set.
      if (model.getChannelTitle() != null) {
         final InlineHyperlink parentLink = new InlineHyperlink(_model.getChannelTitle(),
                                                                "/news/channel/" + _model.getChannelId().getId());
         parentLink.setTitle(_model.getChannelTitle());
         _view.setParentWidget(parentLink);
      }
      // Overrides the setParentEnabled(true) call above, so the parent ends up shown exactly when
      // displayParents is true.
      _view.setParentEnabled(displayParents);
   }

   private void setTitle() {
      // The post name is passed through HTMLUtil.highlightedHtmlEscape before it becomes the link
      // text.
      _view.setTitleWidget(new InlineHyperlink(HTMLUtil.highlightedHtmlEscape(_model.getName()), _targetHistoryToken));
   }

   private void setIcon(final IconType iconType) {
      @SuppressWarnings("deprecation")
      final JCIconOnlyAnchor icon = new JCIconOnlyAnchor(iconType, "");
      icon.addStyleName("action");
      icon.addStyleName("badgeIcon");
      icon.addStyleName("news");
      icon.addStyleName("app-news-color");
      icon.setTitle(I18nMediator.WORKSTREAM.microblogPosting());

      _view.setIconWidget(icon);
   }

}
