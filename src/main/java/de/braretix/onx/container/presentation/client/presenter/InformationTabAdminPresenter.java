/*
 * Fetches the admins, co-admins and inherited co-admins of one entity and shows each group in its
 * own person teaser view, hiding the layout rows of any group that is empty. The constructor
 * creates three views and clears them. update() asks the member service asynchronously; on success
 * it maps each group's memberships to teasers, and on failure it logs and clears. Both paths end
 * in updateTeaser, which records for each group whether it has entries and then re-applies
 * visibility to every row registered through the handleVisibility methods.
 */
package de.braretix.onx.container.presentation.client.presenter;

import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Lists;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HasVisibility;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.container.presentation.client.EntityMemberClientService;
import de.braretix.onx.container.presentation.client.ui.EntityInformationAdminData;
import de.braretix.onx.container.presentation.client.ui.EntityTabClientFactory;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberVisitor;
import de.braretix.onx.container.shared.model.EntityMembership;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.container.shared.model.PublicEntityMember;
import de.braretix.onx.container.shared.model.RoleOrInheritedRole;
import de.braretix.onx.logging.client.ClientLogger;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class InformationTabAdminPresenter implements EntityInformationAdminData.Presenter {

	/**
	 * Maps a membership to its person teaser by visiting it: a public member yields its person,
	 * and the no-argument visit yields absent.
	 */
	private static final class EntityMembershipToTeaser extends NullPermeableFunction<EntityMembership, PersonTeaserModel>
			implements EntityMemberVisitor<Optional<PersonTeaserModel>> {

		@SuppressWarnings("synthetic-access")
		@Override
		protected PersonTeaserModel applySafe(final EntityMembership input) {
			// orNull turns absent into null, so callers must drop nulls afterwards, as update does
			// with Predicates.notNull.
			return input.accept(this).orNull();
		}

		@Override
		public Optional<PersonTeaserModel> visit() {
			return Optional.absent();
		}

		@Override
		public Optional<PersonTeaserModel> visit(final PublicEntityMember member) {
			return Optional.of(member.getPerson());
		}

	}

	/**
	 * The function holds no state, so one shared instance serves every presenter.
	 */
	private static final EntityMembershipToTeaser TO_TEASER = new EntityMembershipToTeaser();

	private final ClientLogger _logger;

	private final EntityMemberClientService _memberClientService;

	private final EntityTabClientFactory.EntityTabAdminPersonTeasersView _adminView;

	private final EntityTabClientFactory.EntityTabAdminPersonTeasersView _coAdminsView;

	private final EntityTabClientFactory.EntityTabAdminPersonTeasersView _inheritedCoAdminsView;

	private final EntityId _entityId;

	/**
	 * Rows registered for the admin group; each one is shown or hidden together with _hasAdmins
	 * whenever the teasers change.
	 */
	private final List<HasVisibility> _adminRows = Lists.newArrayList();

	/**
	 * Rows for the co-admin group, driven by _hasCoAdmins.
	 */
	private final List<HasVisibility> _coAdminRows = Lists.newArrayList();

	/**
	 * Rows for the inherited co-admin group, driven by _hasInheritedCoAdmins.
	 */
	private final List<HasVisibility> _inheritedCoAdminRows = Lists.newArrayList();

	/**
	 * Starts false, so rows registered before the first result arrives stay hidden; only
	 * updateTeaser changes these flags.
	 */
	private boolean _hasAdmins = false;

	private boolean _hasCoAdmins = false;

	private boolean _hasInheritedCoAdmins = false;

	public InformationTabAdminPresenter(final EntityId entityId, final ClientFactory xClientFactory) {
		super();
		_logger = xClientFactory.clientLogger();
		_memberClientService = xClientFactory.entityMemberClientFactory().clientService();
		_adminView = xClientFactory.entityTabClientFactory().createAdminPersonTeasersView();
		_coAdminsView = xClientFactory.entityTabClientFactory().createAdminPersonTeasersView();
		_inheritedCoAdminsView = xClientFactory.entityTabClientFactory().createAdminPersonTeasersView();
		_entityId = entityId;
		// Clearing here gives all three views empty data and sets the flags to false before any
		// fetch has returned.
		clearTeasers();
	}

	@Override
	public EntityTabClientFactory.EntityTabAdminPersonTeasersView getAdminView() {
		return _adminView;
	}

	@Override
	public EntityTabClientFactory.EntityTabAdminPersonTeasersView getCoAdminView() {
		return _coAdminsView;
	}

	@Override
	public EntityTabClientFactory.EntityTabAdminPersonTeasersView getInheritedCoAdminView() {
		return _inheritedCoAdminsView;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void update() {
		// The result is keyed by role, and each of the three keys is looked up separately; a key
		// with no entries gives an empty list, so that group ends up hidden.
		_memberClientService.getAllEntityAdmins(_entityId, new AsyncCallback<ImmutableListMultimap<RoleOrInheritedRole, EntityMembership>>() {

			@Override
			public void onSuccess(final ImmutableListMultimap<RoleOrInheritedRole, EntityMembership> result) {
			    // Example: if ADMIN holds one public member and one other membership, the
			    // transform gives [teaser, null], the filter leaves one teaser, and _hasAdmins
			    // becomes true.
			    updateTeaser(FluentIterable.from(result.get(EntityMemberRole.ADMIN)).transform(TO_TEASER).filter(Predicates.notNull()).toList(),
                             FluentIterable.from(result.get(EntityMemberRole.CO_ADMIN)).transform(TO_TEASER).filter(Predicates.notNull()).toList(),
                             FluentIterable.from(result.get(InheritsRole.INHERIT_ADMINS)).transform(TO_TEASER).filter(Predicates.notNull()).toList());
			}

			@Override
			public void onFailure(final Throwable t) {
				_logger.error(_memberClientService, "failed to fetch all entity admins", t);
				// After a failed fetch all three groups are emptied and their rows hidden, so data
				// from an earlier update is not left on screen.
				clearTeasers();
			}

		});

	}

	protected void clearTeasers() {
		ImmutableList<PersonTeaserModel> noAdmins = ImmutableList.<PersonTeaserModel>of();
		updateTeaser(noAdmins,
					 noAdmins,
					 noAdmins);
	}

	protected void updateTeaser(final ImmutableList<PersonTeaserModel> admins,
								final ImmutableList<PersonTeaserModel> coAdmins,
								final ImmutableList<PersonTeaserModel> inheritedCoAdmins) {
		// Each flag is set next to its view's data; updateVisibility runs last because it reads
		// all three flags.
		_hasAdmins = admins.size() > 0;
		_adminView.setData(admins);
		_hasCoAdmins = coAdmins.size() > 0;
		_coAdminsView.setData(coAdmins);
		_hasInheritedCoAdmins = inheritedCoAdmins.size() > 0;
		_inheritedCoAdminsView.setData(inheritedCoAdmins);
		updateVisibility();
	}

	/**
	 * Applies the current flags to every registered row; rows are never removed from these lists.
	 */
	private void updateVisibility() {
		for (HasVisibility hv : _adminRows) {
			hv.setVisible(_hasAdmins);
		}
		for (HasVisibility hv : _coAdminRows) {
			hv.setVisible(_hasCoAdmins);
		}
		for (HasVisibility hv : _inheritedCoAdminRows) {
			hv.setVisible(_hasInheritedCoAdmins);
		}
	}

	@Override
	public void handleVisibilityOfAdminRow(final HasVisibility widget) {
		// The row is kept for later refreshes and gets the current state at once, so a row added
		// after an update does not wait for the next one.
		_adminRows.add(widget);
		widget.setVisible(_hasAdmins);
	}

	@Override
	public void handleVisibilityOfCoAdminRow(final HasVisibility widget) {
		_coAdminRows.add(widget);
		widget.setVisible(_hasCoAdmins);
	}

	@Override
	public void handleVisibilityOfInheritedCoAdminRow(final HasVisibility widget) {
		_inheritedCoAdminRows.add(widget);
		widget.setVisible(_hasInheritedCoAdmins);
	}

}
