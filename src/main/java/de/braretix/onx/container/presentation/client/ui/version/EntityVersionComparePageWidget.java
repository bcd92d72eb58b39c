package de.braretix.onx.container.presentation.client.ui.version;

import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.google.gwt.user.client.ui.SimplePanel;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * EntityVersionComparePageWidget is a Page that can compare all Versions of a entity. 
 * You can delete or select a version and then see detailed information about this version.
 */
@ParametersAreNonnullByDefault
public class EntityVersionComparePageWidget extends SimplePanel {
	final ClientFactory _clientFactory;
	
	/**
	 * constructor
	 * 
	 * @param clientFactory the clientFactory
	 * @param entityId the entity ID
	 * @param titleCallback the title callback
	 */
	public EntityVersionComparePageWidget(ClientFactory clientFactory, EntityId entityId, PageTitleCallback titleCallback) {
		_clientFactory = clientFactory;
		
		// The presenter puts its view into this panel and starts loading versions at once.
		EntityVersionComparePresenter presenter = new EntityVersionComparePresenter(_clientFactory);
		presenter.show(entityId, this);
		
		// The title is set at once and does not wait for the versions to load.
		titleCallback.setPageTitle(clientFactory.entityVersionFactory().entityVersionConstants().compareBreadcrumbTitle());
		
	}

}
