/*
 * Presents one person search result as a badge. The constructor fills the inherited view in a
 * fixed sequence. It sets a profile link as title, a small user image linking to the profile, and
 * the modification and optional publication dates. It then adds detail rows for roles,
 * entity-member roles, visible profile fields and found-in fields, and finally sets whether
 * parents are shown. Optional rows are added only when their data or display flag allows.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.ui.PersonUtil;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.common.base.Joiner;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.EntityMemberRoleNameFunction;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.Optionals;
import de.braretix.onx.components.presentation.client.ui.AnchorPanel;
import de.braretix.onx.container.presentation.client.ui.ReactProfileComponent;
import de.braretix.onx.person.presentation.client.ProfileFieldNameTranslator;
import de.braretix.onx.person.presentation.client.ui.PersonRoleUtil;
import de.braretix.onx.searchnew.presentation.client.SearchTrackingInfo;
import de.braretix.onx.searchnew.shared.model.PersonSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.PersonSearchResultEntityMemberInformation;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class PersonSearchResultBadgePresenter extends BaseSearchResultBadgePresenter
{

	public PersonSearchResultBadgePresenter( @Nonnull final ClientFactory clientFactory, @Nonnull final PersonSearchResultBadgeModel model, final boolean displayPublicationDate, final boolean displayEntityMemberInfo, final boolean displayParents, final boolean displayContextSwitch, @Nullable final SearchTrackingInfo searchTrackingInfo, @Nullable final String additionalOverlayStyleName )
	{
		super( clientFactory, displayContextSwitch, model.getId(), searchTrackingInfo, additionalOverlayStyleName );
		final Widget profileLink = PersonUtil.profileLink( model, clientFactory, PersonUtil.PopupOption.WITHOUT_POPUP );
		_view.setTitleWidget( profileLink, profileLink );
		setImage( model );
		setLastChangeDate( model.getModifyDate() );
		addPublicationDate( displayPublicationDate, model.getPublicationDate() );

		final ImmutableSet<String> roleNames = model.getRoleNames();
		// Role details are skipped when the role set is empty, so no empty role row appears.
		if ( !CollectionUtil.isEmpty( roleNames ) )
		{
			final PersonRoleUtil.RoleNamesAndTitle roleNamesAndTitle = PersonRoleUtil.getRoles( ImmutableSet.copyOf( roleNames ) );

			_view.addDetails( roleNamesAndTitle.getTitle(), roleNamesAndTitle.getRoleNames() );
		}

		final PersonSearchResultEntityMemberInformation entityMemberInfo = model.getEntityMemberInformation();
		// Entity-member roles appear only when the caller asks for them and the model carries that
		// information.
		if ( displayEntityMemberInfo && entityMemberInfo != null )
		{
			final String labelForEntityMembers = I18nMediator.PROFILE.entityMemberRoles();
			// Each role is mapped to its name for the entity type, absent names become null
			// through the Optionals function, and skipNulls drops them; for example roles mapping
			// to "Owner", absent and "Editor" give "Owner, Editor".
			final String entityMemberRolesText = Joiner.on( ", " ).skipNulls().join( FluentIterable.from( entityMemberInfo.getEntityMemberRoles() ).transform( new EntityMemberRoleNameFunction( entityMemberInfo.getEntityType() ) ).transform( Optionals.<String> orNullFunction() ) );
			_view.addDetails( labelForEntityMembers, entityMemberRolesText );
		}

		_view.addDetails( ProfileFieldNameTranslator.INSTANCE.translateValues( model.getVisibleFields() ), ProfileFieldNameTranslator.INSTANCE );
		_view.addFoundIn( model.getFoundInFields(), ProfileFieldNameTranslator.INSTANCE );

		_view.setParentEnabled( displayParents );
	}

	/**
	 * Builds the badge icon from the user's small image, titled with the translated profile label,
	 * inside an anchor panel whose history token is the profile token for the model's id.
	 */
	private void setImage( @Nonnull final PersonSearchResultBadgeModel model ) {
		AnchorPanel ap = new AnchorPanel();
		Image icon = new Image( ImageUrlUtil.getFullSmallUserImageUrl( model.getLogo()));
		icon.addStyleName( "userimage");
		icon.setTitle( I18nMediator.BASIC_CONSTANTS.profile() );
		ap.add( icon );		
		ap.setTargetHistoryToken( ReactProfileComponent.token( model.getId()));
		_view.setIconWidget( ap );
	}

	@Override
	public SearchResultBadgeView getView()
	{
		return _view;
	}

}
