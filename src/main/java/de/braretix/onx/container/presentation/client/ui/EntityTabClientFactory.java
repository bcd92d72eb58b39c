/*
 * Declares the factory from which entity tab code gets its views, its admin presenter for an
 * entity id and a nested base data factory. Its parameters and results are all marked non-null.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.person.shared.model.PersonRolesClientTranslation;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityTabClientFactory {

	@Nonnull
	InformationTabView createInformationTabView(EntityConstants entityConstants);

	@Nonnull
	EntityBaseDataClientFactory entityBaseDataClientFactory();

	@Nonnull
	PrivacySettingsSectionView createPrivacySettingsSectionView(EntityConstants entityConstants, PersonRolesClientTranslation personRolesClientTranslation);

	@Nonnull
	EntityInformationAdminData.Presenter createEntityAdminPresenter(EntityId id);

	@Nonnull
	EntityTabAdminPersonTeasersView createAdminPersonTeasersView();

	/**
	 * An admin person teaser view that can also take the full list of person teasers to render at
	 * once.
	 */
	@ParametersAreNonnullByDefault
	public interface EntityTabAdminPersonTeasersView extends EntityInformationAdminData.AdminPersonTeasersView {
		void setData(ImmutableList<PersonTeaserModel> teasers);
	}
}
