/*
 * Builds the privacy settings section for one entity type and fills it once, in the constructor,
 * with four rule sets: visibility, joining, join requests and inviting. Labels come from the
 * entity type's constants and the host's person-role translations. The visibility row also carries
 * an icon kind derived from two workstream flags. Nothing is refreshed after construction; callers
 * place the widget returned by getView.
 */
package de.braretix.onx.container.presentation.client.presenter;

import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.container.presentation.client.ui.PrivacySettingsSectionView;
import de.braretix.onx.container.shared.model.EntityInfoTabPrivacySettings;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PrivacySettingsSectionPresenter {
	private final PrivacySettingsSectionView _view;

	public PrivacySettingsSectionPresenter(final ClientFactory clientFactory, final EntityType entityType,
			final EntityInfoTabPrivacySettings privacySettings) {
		_view = clientFactory.entityTabClientFactory()
				.createPrivacySettingsSectionView(clientFactory.entityFactory().entityConstants(entityType),
						clientFactory.getHostPropertiesBean().getPersonRolesTranslation());

		_view.addVisibilityRowData(privacySettings.getVisibilityRules(), getIconType(privacySettings));
		_view.addJoiningRowData(privacySettings.getJoiningRules());
		_view.addJoinRequestRowData(privacySettings.getJoinRequestRules());
		_view.addInvitingRowData(privacySettings.getInvitingRules());
	}

	@Nonnull
	private static PrivacySettingsSectionView.PublicWorkstreamIconType getIconType(final EntityInfoTabPrivacySettings privacySettings) {
		// The existence check comes first, so without public roles the result is NONE whatever the
		// visibility flag says. With roles, visible gives PUBLIC and not visible gives CLOSED.
		if (!privacySettings.isWorkstreamPublicRolesExists()) {
			return PrivacySettingsSectionView.PublicWorkstreamIconType.NONE;
		}
		if (privacySettings.isWorkstreamPublicVisible()) {
			return PrivacySettingsSectionView.PublicWorkstreamIconType.PUBLIC;
		}
		return PrivacySettingsSectionView.PublicWorkstreamIconType.CLOSED;
	}

	@Nonnull
	public IsWidget getView() {
		return _view;
	}
}
