/*
 * Builds the search-result badge for a chat. The constructor keeps the model and derives a single
 * history token, "/chat/" plus the id. It then places an icon and a title link that share this
 * token, the last-change date, and the parent-display flag.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.ui.HTMLUtil;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.user.client.ui.InlineHyperlink;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.JCIconOnlyAnchor;
import de.braretix.onx.searchnew.presentation.client.SearchTrackingInfo;
import de.braretix.onx.searchnew.shared.model.ChatSearchResultBadgeModel;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ChatSearchResultBadgePresenter extends BaseSearchResultBadgePresenter {
    private final ChatSearchResultBadgeModel _model;
    /**
     * Set in the constructor before setIcon and setTitle run, because both read it; if they were
     * called first, the links would get a null token.
     */
    private final String _targetHistoryToken;

    public ChatSearchResultBadgePresenter(final ClientFactory clientFactory, final ChatSearchResultBadgeModel model,
            @Nullable final String searchString, final boolean displayParents, final boolean displayContextSwitch,
            @Nullable final SearchTrackingInfo searchTrackingInfo, @Nullable final String additionalOverlayStyleName) {
        super(clientFactory, displayContextSwitch, model.getId(), searchTrackingInfo, additionalOverlayStyleName);
        _model = model;
        _targetHistoryToken = "/chat/" + model.getId();
        setIcon(IconType.COMMENTS);
        setTitle();
        setLastChangeDate(_model.getModifyDate());
        _view.setParentEnabled(displayParents);
    }

    private void setTitle() {
        // The name goes through highlightedHtmlEscape before it reaches the link constructor, and
        // no tooltip is set on the title.
        _view.setTitleWidget(new InlineHyperlink(HTMLUtil.highlightedHtmlEscape(_model.getName()), _targetHistoryToken));
    }

    private void setIcon(final IconType type) {
        JCIconOnlyAnchor anchor = new JCIconOnlyAnchor(type, _targetHistoryToken);
        anchor.addStyleName("action");
        anchor.addStyleName("badgeIcon");
        anchor.addStyleName("chat");
        anchor.addStyleName("app-chat-color");
        // The tooltip is the localized generic chat label, not this chat's name, unlike the
        // chapter and document badges.
        anchor.setTitle(I18nMediator.CHAT.chat());
        _view.setIconWidget(anchor);
    }
}
