/*
 * Shows one workstream message as the native post-details app when its history token is opened.
 * createWidget reads the message id from the token's first parameter, builds NewsComponentProps
 * with link factories, and wraps the native component in a JustNativeAppWidget. It then hands that
 * widget to the callback and sets the page title. The static token method builds a message's
 * history token, which is used for post links, for the props base name and by other callers.
 * getItemIdOfWidget reports the same id without waiting on anything.
 */
package de.braretix.onx.workstream.presentation.client.ui;

import com.ellebex.toro.account.presentation.ui.StartPageHandler;
import com.ellebex.toro.client.mediator.HistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryTokenState;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.gwt.i18n.dynamic.client.LocaleInfo;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.ui.JustNativeAppWidget;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.presentation.client.ui.WidgetPartOfEntityHistoryItemHandler;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.news.business.LinkToChannel;
import de.braretix.onx.news.business.LinkToPost;
import de.braretix.onx.news.business.NewsComponentProps;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class WorkstreamMessageHandler extends WidgetPartOfEntityHistoryItemHandler {
  
  public WorkstreamMessageHandler(final ClientFactory clientFactory) {
    super(clientFactory);
  }
  
  @SuppressWarnings("deprecation")
  @Override
  public void createWidget(final ClientFactory clientFactory,
                           final HistoryTokenState state,
                           final HistoryItemHandler.WidgetCreatedCallback callback,
                           final PageTitleCallback titleCallback) {
    // All widget creation goes through the React-based path; the clientFactory argument is not
    // used here.
    createReactWidget(state, callback, titleCallback);
  }

  private void createReactWidget(final HistoryTokenState state,
                                 final HistoryItemHandler.WidgetCreatedCallback callback,
                                 final PageTitleCallback titleCallback) {
    final WorkstreamMessageDetailsComponent detailsComponent = new WorkstreamMessageDetailsComponent();
    // The id must be the first token parameter; see extractId for what happens with other input.
    final WorkstreamMessageId workstreamMessageId = extractId(state.getTokenIdAndParams().getParams());
    final NewsComponentProps componentsProps = createComponentProps(workstreamMessageId);
    final JustNativeAppWidget appWidget = new JustNativeAppWidget(detailsComponent, componentsProps);
    // This style name lets stylesheets target the message page's container separately from other
    // native app widgets.
    appWidget.asWidget().addStyleName("workstream-stream-message-component");
    callback.onWidgetCreated(appWidget);
    titleCallback.setPageTitle(I18nMediator.WORKSTREAM.microblogPosting());
  }

  private NewsComponentProps createComponentProps(final WorkstreamMessageId workstreamMessageId) {
    // Builds channel links from id strings: a string that EntityId.parse accepts becomes that
    // entity's overview token. Any other string gives an empty string instead of a token.
    final LinkToChannel createLinkToChannel = channelId -> {
      final EntityId parsedChannelId = EntityId.parse(channelId);
      if (parsedChannelId != null) {
        return EntityOverviewHandler.token(parsedChannelId);
      }
      return "";
    };
    
    // The post id passed in is ignored, so every post link points to the message currently being
    // shown.
    final LinkToPost createLinkToPost = postId -> token(workstreamMessageId);

    final String linkToFeed = StartPageHandler.token();
    // If the message token were "T", the base name would be "T.", a prefix tied to this one
    // message.
    final String baseName = token(workstreamMessageId) + ".";
    return NewsComponentProps.createWithPostId(workstreamMessageId.asString(), LocaleInfo.getCurrentLocaleName(), createLinkToChannel, createLinkToPost, linkToFeed, baseName);
  }

  @Nonnull
  private static WorkstreamMessageId extractId(final List<?> params) {
    // Index 0 must hold a Long: an empty list throws IndexOutOfBoundsException, and any other type
    // throws ClassCastException.
    return new WorkstreamMessageId((Long) params.get(0));
  }
  
  @Override
  public Object[] getDefaultParams() {
    // No default parameters are given, so the message id always has to come from the token itself.
    return null;
  }
  
  @Override
  public String getParamTypes() {
    // Declares the parameter types, matching extractId, which casts the first parameter to Long.
    return "L";
  }
  
  @Nonnull
  public static String token(final WorkstreamMessageId id) {
    // Uses the global ClientFactoryImpl instance rather than an injected factory, so the method
    // can stay static and be called from the link lambdas and from other classes.
    return ClientFactoryImpl.INSTANCE.historyManager().createHistoryItem(HistoryToken.WORKSTREAM_ITEM, id);
  }
  
  @Override
  public void getItemIdOfWidget(final List<?> params, final AsyncCallback<GlobalId> callback) {
    // Completes at once on the caller's thread; the WorkstreamMessageId itself is passed as the
    // GlobalId.
    callback.onSuccess(extractId(params));
  }
  
}
