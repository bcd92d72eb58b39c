/*
 * Declares what the top-news feature supplies to the client: a component handler, plus widgets
 * built either for an entity's details or for a start page id.
 */
package de.braretix.onx.topnews.presentation.client;

import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.common.presentation.client.ui.EntityComponentHandler;
import de.braretix.onx.common.shared.model.StartpageId;
import de.braretix.onx.container.shared.model.EntityDetails;

import javax.annotation.Nonnull;

public interface TopNewsClientFactory {

	@Nonnull
	EntityComponentHandler componentHandler();
	
	@Nonnull
	IsWidget createTopNewsWidget(EntityDetails entityDetails);

	@Nonnull
	IsWidget createStartPageTopNewsWidget(StartpageId startpageId);
}
