/*
 * Shows a parent entity's children as a fullscreen slideshow in a FlowPanel that starts hidden.
 * For every order except RANDOM, the shared EntityTeaserDataProvider queries the server page by
 * page and reveals the panel once a response reports data. For RANDOM, numberOfTeasers items are
 * fetched once, the panel is shown only when the list is non-empty, and the fetched list is
 * wrapped in an in-memory provider for the slideshow.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.common.collect.ImmutableList;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;

import de.braretix.onx.common.presentation.client.ui.PagingWidgetProvider;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.presentation.client.EntityChildrenMediator;
import de.braretix.onx.container.presentation.client.EntityClientFactory;
import de.braretix.onx.container.presentation.client.ui.EntityWidgetFactory;
import de.braretix.onx.container.shared.model.ChildEntityTeaserSortType;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityTeaser;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.teasers.TeaserType;
import de.braretix.onx.searchnew.shared.model.ArchiveSubFilter;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityChildrenSlideShowWidget extends Composite {
	public EntityChildrenSlideShowWidget(final EntityClientFactory clientFactory, final EntityId parentId, final EntityType childType, final TeaserType teaserType, final int numberOfTeasers, final ChildEntityTeaserSortType childEntityTeaserSortOrder) {
		final FlowPanel container = new FlowPanel();
		// Hidden until data is known, so an empty slideshow never takes up space.
		container.setVisible(false);
        initWidget(container);

		if (childEntityTeaserSortOrder != ChildEntityTeaserSortType.RANDOM) {
			// The root panel is passed as the container, so the provider's success handler makes
			// it visible.
			final EntityChildListWidget.EntityTeaserDataProvider dataProvider =
					new EntityChildListWidget.EntityTeaserDataProvider(parentId, teaserType, childEntityTeaserSortOrder, childType, container);
			EntityWidgetFactory.getFullscreenTeaser(clientFactory, dataProvider, teaserType).show(container);
		} else {
			// Only non-archived children are fetched, with no publication date bound.
			EntityChildrenMediator.getInstance().getRandomChildrenTeasers(childType, parentId, teaserType, numberOfTeasers,
					ImmutableList.of(ArchiveSubFilter.NON_ARCHIVED),
					new ErrorHandlingAsyncCallback<List<EntityTeaser>>() {
						@Override public void handleSuccess(final List<EntityTeaser> result) {
							// An empty or null result keeps the panel hidden, although the
							// slideshow is still attached to it below.
							container.setVisible(!CollectionUtil.isEmpty(result));
							// Serves the requested page of the already fetched random list; the
							// max count is the list size.
							PagingWidgetProvider<EntityTeaser> dataProvider =
									(offset, limit, callback) -> callback.onSuccess(new ListAndCount<>(result, offset, limit));
							// Built inside the callback because the in-memory provider needs the
							// fetched list.
							EntityWidgetFactory.getFullscreenTeaser(clientFactory, dataProvider, teaserType).show(container);
						}
					});
		}
	}
}
