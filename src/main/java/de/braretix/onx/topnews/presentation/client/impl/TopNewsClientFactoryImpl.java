/*
 * Builds top-news widgets by wrapping a native TopNewsComponent in a JustNativeAppWidget, together
 * with props that carry the channel id, the current locale and three link providers. Entity pages
 * and start pages differ only in which id becomes the channel id, and both reach createWidget
 * through their shared GlobalId type. The link lambdas turn ids handed back by the native app into
 * navigation tokens, and give an empty string for ids that don't parse.
 */
package de.braretix.onx.topnews.presentation.client.impl;

import com.ellebex.toro.account.presentation.ui.StartPageHandler;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.gwt.i18n.dynamic.client.LocaleInfo;
import de.braretix.onx.common.presentation.client.ui.EntityComponentHandler;
import de.braretix.onx.common.presentation.client.ui.JustNativeAppWidget;
import de.braretix.onx.common.shared.model.StartpageId;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.news.business.LinkToChannel;
import de.braretix.onx.news.business.LinkToPost;
import de.braretix.onx.news.business.NewsComponentProps;
import de.braretix.onx.topnews.presentation.client.TopNewsClientFactory;
import de.braretix.onx.topnews.presentation.client.ui.TopNewsComponent;
import de.braretix.onx.workstream.presentation.client.ui.WorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class TopNewsClientFactoryImpl implements TopNewsClientFactory {

	@Override
	public EntityComponentHandler componentHandler() {
		// A new handler is created on each call; the handler class has no fields, so separate
		// instances behave alike.
		return new TopNewsEntityComponentHandler();
	}

	@Override
	public IsWidget createTopNewsWidget(final EntityDetails entityDetails) {
		final EntityId entityId = entityDetails.getId();
		return createWidget(entityId);
	}

	@Override
	public IsWidget createStartPageTopNewsWidget(final StartpageId startpageId) {
		return createWidget(startpageId);
	}

	private IsWidget createWidget(final GlobalId id) {

		final TopNewsComponent component = new TopNewsComponent();
		// The locale is read each time a widget is built rather than cached, so a widget uses the
		// locale active at its creation.
		final String locale = LocaleInfo.getCurrentLocaleName();
		final NewsComponentProps props = NewsComponentProps.createWithChannelId(id.asString(), null, locale,
				this.getLinkToChannel(), this.getLinkToPost(), this.getLinkToFeed());

		return new JustNativeAppWidget(component, props);
	}

	private LinkToChannel getLinkToChannel() {
		return channelId -> {
			// A channel id that EntityId.parse rejects, by returning null, yields an empty token
			// instead of a link.
			final EntityId parsedChannelId = EntityId.parse(channelId);
			if (parsedChannelId != null) {
				return EntityOverviewHandler.token(parsedChannelId);
			}
			return "";
		};
	}

	private LinkToPost getLinkToPost() {
		return postId -> {
			// Same pattern as the channel link: a post id that doesn't parse as a
			// WorkstreamMessageId gives an empty string.
			final WorkstreamMessageId workstreamMessageId = WorkstreamMessageId.parse(postId);
			if (workstreamMessageId != null) {
				return WorkstreamMessageHandler.token(workstreamMessageId);
			}
			return "";
		};
	}

	private String getLinkToFeed() {
		return StartPageHandler.token();
	}
}
