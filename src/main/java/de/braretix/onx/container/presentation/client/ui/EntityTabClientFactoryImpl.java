/*
 * Default implementation of the entity tab factory. Each create call builds a new view or
 * presenter and passes on the entity constants, translations, id or client factory it needs. The
 * base data factory is built once in the constructor and returned on every call. The admin teaser
 * view renders person teasers as a comma-separated run of inline profile links in one flow panel.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.common.presentation.ui.PersonUtil;
import com.google.common.collect.ImmutableList;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.container.presentation.client.presenter.InformationTabAdminPresenter;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.person.shared.model.PersonRolesClientTranslation;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

public class EntityTabClientFactoryImpl implements EntityTabClientFactory {

	private final EntityBaseDataClientFactoryImpl _entityBaseDataWidgetFactory;

	private final ClientFactory _clientFactory;

	public EntityTabClientFactoryImpl(@Nonnull final ClientFactory clientFactory) {
		this._clientFactory = clientFactory;
		// Built once from the same client factory. entityBaseDataClientFactory() hands out this
		// one instance.
		this._entityBaseDataWidgetFactory = new EntityBaseDataClientFactoryImpl(clientFactory);
	}

	@Override
	public InformationTabView createInformationTabView(final EntityConstants entityConstants) {
		return new InformationTabViewImpl(entityConstants);
	}

	@Override
	public PrivacySettingsSectionView createPrivacySettingsSectionView(final EntityConstants entityConstants, final PersonRolesClientTranslation personRolesClientTranslation) {
		return new PrivacySettingsSectionViewImpl(entityConstants, personRolesClientTranslation);
	}

	@Override
	public EntityBaseDataClientFactory entityBaseDataClientFactory() {
		return _entityBaseDataWidgetFactory;
	}

	@Override
	public EntityInformationAdminData.Presenter createEntityAdminPresenter(final EntityId id) {
		// A new presenter is made on each call, bound to the given id.
		return new InformationTabAdminPresenter(id, _clientFactory);
	}

	@Override
	public EntityTabAdminPersonTeasersView createAdminPersonTeasersView() {
		// A new view is made on each call, each with its own panel.
		return new CommaSeparatedAdminPersonTeasersView(_clientFactory);
	}

	@ParametersAreNonnullByDefault
	private final static class CommaSeparatedAdminPersonTeasersView implements EntityTabAdminPersonTeasersView {

		private final ClientFactory _clientFactory;
		private final FlowPanel _panel;

		public CommaSeparatedAdminPersonTeasersView(final ClientFactory clientFactory) {
			this._clientFactory = clientFactory;
			this._panel = new FlowPanel();
		}

		@Override
		public void setData(final ImmutableList<PersonTeaserModel> teaser) {
			// Clearing first makes each setData call replace the links rather than append to them.
			_panel.clear();
			boolean first = true;

			for (PersonTeaserModel model : teaser) {
				// A separator goes before every link except the first. Three teasers give "A, B,
				// C", one gives just its link, and an empty list leaves the panel empty.
				if (!first) {
					_panel.add(new InlineLabel(", "));
				} else {
					first = false;
				}
				// Links are built without a profile popup.
				_panel.add(PersonUtil.profileInlineLink(model, _clientFactory, PersonUtil.PopupOption.WITHOUT_POPUP));
			}
		}

		@Override
		public Widget asWidget() {
			// Returns the same panel on every call, so the view can be placed once and refilled by
			// setData.
			return _panel;
		}
	}
}
