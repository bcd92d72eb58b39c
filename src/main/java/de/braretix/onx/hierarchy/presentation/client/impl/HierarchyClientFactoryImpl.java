/*
 * Creates the hierarchy module's widgets and its component handler for the shared ClientFactory.
 * Each call builds a new object, and the component handler gets the same ClientFactory this
 * factory was given. Teaser logos come from a visitor over the suggest model: entity suggests get
 * the default entity logo, and every other suggest kind yields null, which matches the nullable
 * return of createHierarchyTeaserLogo.
 */
package de.braretix.onx.hierarchy.presentation.client.impl;

import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.EntityComponentHandler;
import de.braretix.onx.container.presentation.client.ui.EntityLogoCreator;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.hierarchy.presentation.client.HierarchyClientFactory;
import de.braretix.onx.hierarchy.presentation.client.ui.HierarchyModuleWidget;
import de.braretix.onx.hierarchy.shared.model.HierarchyModuleData;
import de.braretix.onx.searchnew.shared.model.DefaultHandlingSearchSuggestModelVisitor;
import de.braretix.onx.searchnew.shared.model.EntitySuggest;
import de.braretix.onx.searchnew.shared.model.SuggestModel;

import javax.annotation.Nonnull;

public class HierarchyClientFactoryImpl implements HierarchyClientFactory
{
	private final ClientFactory _clientFactory;

	/**
	 * @param clientFactory
	 *          the client factory
	 */
	public HierarchyClientFactoryImpl(@Nonnull final ClientFactory clientFactory)
	{
		_clientFactory = clientFactory;
	}

	@Override
	public EntityComponentHandler componentHandler()
	{
		// A new handler is returned on every call, sharing this factory's ClientFactory.
		return new HierarchyEntityComponentHandler(_clientFactory);
	}

	@Override
	public Widget createHierarchyModuleWidget(final String title, final HierarchyModuleData hierarchyModuleData,
			final EntityType entityDetailsType, final EntityId entityId)
	{
		return new HierarchyModuleWidget(title, hierarchyModuleData, entityDetailsType, entityId);
	}

	@Override
	public Widget createHierarchyTeaserLogo(final SuggestModel<?, ?> model)
	{
		// The visitor's result is the method's result, so callers must handle null for non-entity
		// suggests.
		final Widget result = model.visit(new DefaultHandlingSearchSuggestModelVisitor<Widget>()
		{
			@Override
			protected Widget handleDefault(final de.braretix.onx.searchnew.shared.model.SuggestModel<?, ?> suggestModel)
			{
				// Covers every suggest kind without its own override here, so only entities ever
				// get a logo.
				return null;
			}

			@Override
			public Widget visitEntity(final EntitySuggest entity)
			{
				return EntityLogoCreator.DEFAULT.create(entity, false);
			}
		});
		return result;
	}
}
