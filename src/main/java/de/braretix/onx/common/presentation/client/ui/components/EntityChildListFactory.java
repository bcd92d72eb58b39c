/*
 * Picks the widget that lists a parent entity's children, choosing by teaser type and by the child
 * type's duration setting.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.container.shared.model.ChildEntityTeaserSortType;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.teasers.StaticTeaser;
import de.braretix.onx.container.shared.model.teasers.TeaserType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class EntityChildListFactory {
	@Nonnull
	public static Widget createEntityChildListWidget(@Nonnull final ClientFactory clientFactory, @Nonnull final EntityId parentId, 
	    final boolean showAddLink, @Nonnull final EntityType childType,
	    final boolean simplePager, @Nonnull final TeaserType teaserType, final int numberOfTeasers,
	    @Nonnull final ChildEntityTeaserSortType childEntityTeaserSortOrder, @Nullable final String customizedTitle) {

		// Checked first, so a slideshow teaser wins even for child types with a duration option.
		// The slideshow widget takes no add link, pager style or custom title.
		if(StaticTeaser.SLIDESHOW_TEASER.equals(teaserType)) {
			return new EntityChildrenSlideShowWidget(clientFactory.entityFactory(), parentId, childType, teaserType, numberOfTeasers, childEntityTeaserSortOrder);
		}
		
		// Child types whose client config has the duration time option switched on get the
		// duration-aware list.
		if (HostPropertiesMediator.getClientEntityConfig(childType).getDurationTimeOption() != EntityDurationTimeOption.OFF) {
			return new EntityWithDurationListWidget(clientFactory, parentId, showAddLink, childType, simplePager, teaserType, numberOfTeasers, childEntityTeaserSortOrder, customizedTitle);
		} 
		
		// Fallback for every other case: the plain paged or random teaser list.
		return new EntityChildListWidget(parentId, showAddLink, childType, simplePager, teaserType,
		        numberOfTeasers, childEntityTeaserSortOrder, customizedTitle, clientFactory);
	}
}
