/*
 * Defines the actions a user interface can run on members of an entity: granting or removing admin
 * and co-admin roles, moving people on or off the member list, and sorting them into event lists.
 * Each constant supplies three things: a localized label, an optional confirmation text and the
 * remote service call. The make* factories wrap a constant in a clickable widget, either an
 * icon-only anchor or a nav entry, and pair it with an AbstractActionCommand subclass. That
 * subclass forwards the base class hooks back to the constant. Results of the remote calls reach
 * the caller only through the AsyncCallback handed to doCommand.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.model.DeactivatableDialogBoxType;
import com.ellebex.toro.common.presentation.ui.PersonUtil;
import com.github.gwtbootstrap.client.ui.NavWidget;
import com.github.gwtbootstrap.client.ui.constants.IconSize;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.ui.AbstractActionCommand;
import de.braretix.onx.common.presentation.client.ui.JCIconOnlyAnchor;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.PublicEntityMember;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public enum EntityMemberActionCommand {
	/**
	 * The dialog box type given to each constant's constructor is stored once and later returned
	 * by both widget classes as the deactivatable confirm dialog type.
	 */
	MAKE_ADMIN(
			DeactivatableDialogBoxType.ENTITY_MEMBER_X_WILL_BECOME_ADMIN) {
		@Override
		String getCommandName(final EntityType type) {
			return I18nMediator.getEntityConstantsByEntityType(type).makeAdmin();
		}

		@Override
		void doCommand(final ImmutableSet<PersonId> members, final EntityId entityId, final EntityType entityType,
				final AsyncCallback<Void> callback) {
			// Only the first id from the set's iterator is sent, so with several ids the rest are
			// not passed on. An empty set makes iterator().next() throw NoSuchElementException
			// before the service is called.
			ClientFactoryImpl.INSTANCE.entityMemberClientFactory().clientService().makeAdmin(entityId, entityType, members.iterator().next(), callback);
		}

		@Override
		String getConfirmText(final PublicEntityMember dataObject, final EntityType type) {
			// The member's full name is built from the person record and inserted into the
			// localized warning.
			return I18nMediator.getEntityMessagesByEntityType(type).attentionXWillBecomeAdminAndYouWillBecomeCoAdmin(PersonUtil.fullName(dataObject.getPerson()));
		}
	},
	MAKE_COADMIN(
			DeactivatableDialogBoxType.ENTITY_MEMBER_YOU_WILL_BECOME_ADMIN) {
		@Override
		String getCommandName(final EntityType type) {
			return I18nMediator.getEntityConstantsByEntityType(type).makeCoAdmin();
		}

		@Override
		void doCommand(final ImmutableSet<PersonId> newCoAdmins, final EntityId entityId, final EntityType entityType,
				final AsyncCallback<Void> callback) {
			// Unlike MAKE_ADMIN, the whole set of ids is passed to the service in one call.
			ClientFactoryImpl.INSTANCE.entityMemberClientFactory().clientService().makeCoAdminWithMeAsAdminFallback(entityId, entityType,
					newCoAdmins,
					callback);
		}

		@Override
		String getConfirmText(final PublicEntityMember dataObject, final EntityType type) {
			// Shares the admin-only confirmation with ASSIGN_MEMBERSHIP, so a confirm question
			// text exists only when the target member holds the admin role.
			return getConfirmTextIfAdmin(dataObject, type);
		}
	},
	/**
	 * Uses NONE as its dialog type, yet getConfirmText still always returns a message naming the
	 * co-admin for the single-member widget.
	 */
	DELETE_COADMIN(DeactivatableDialogBoxType.NONE) {
		@Override
		String getCommandName(final EntityType type) {
			return I18nMediator.getEntityConstantsByEntityType(type).deleteCoAdmin();
		}

		@Override
		void doCommand(final ImmutableSet<PersonId> members, final EntityId entityId, final EntityType entityType,
				final AsyncCallback<Void> callback) {
			ClientFactoryImpl.INSTANCE.entityMemberClientFactory().clientService().deleteCoAdmins(entityId, entityType, members, callback);
		}

		@Override
		String getConfirmText(final PublicEntityMember dataObject, final EntityType type) {
			return I18nMediator.getEntityMessagesByEntityType(type).doRealyWantToDeleteCoAdminX(PersonUtil.fullName(dataObject.getPerson()));
		}
	},
	REVOKE_MEMBERSHIP(
			DeactivatableDialogBoxType.ENTITY_MEMBER_DELETE_COMPLETELY) {
		@Override
		public String getCommandName(final EntityType type) {
			return I18nMediator.getEntityConstantsByEntityType(type).deleteFromMemberList();
		}

		@Override
		void doCommand(final ImmutableSet<PersonId> members, final EntityId entityId, final EntityType entityType,
				final AsyncCallback<Void> callback) {
			ClientFactoryImpl.INSTANCE.entityMemberClientFactory().clientService().removeMembersFromEntity(entityId, entityType, members,
					callback);
		}

		@Override
		String getConfirmText(final PublicEntityMember dataObject, final EntityType type) {
			final String fullName = PersonUtil.fullName(dataObject.getPerson());
			final ImmutableSet<EntityMemberRole> roles = dataObject.getRoles();
			// Branch order matters: admin or co-admin is tested first, so an admin who also has a
			// status still gets the admin removal message.
			if (EntityMemberRoles.isAdminOrCoAdmin(roles)) {
				return I18nMediator.getEntityMessagesByEntityType(type).userXWillBeRemoveAdmin(fullName);
			} else if (EntityMemberRoles.hasStatus(roles) && !EntityMemberRoles.hasRejected(roles)) {
				return I18nMediator.getEntityMessagesByEntityType(type).userXWillBeRemove(fullName);
			} else {
				return I18nMediator.getEntityMessagesByEntityType(type).userXWillBeRemovedNotNotified(fullName);
			}
		}
	},
	ASSIGN_MEMBERSHIP(
			DeactivatableDialogBoxType.ENTITY_MEMBER_YOU_WILL_BECOME_ADMIN) {
		@Override
		String getCommandName(final EntityType type) {
			return I18nMediator.getEntityConstantsByEntityType(type).moveToMemberList();
		}

		@Override
		void doCommand(final ImmutableSet<PersonId> members, final EntityId entityId, final EntityType entityType,
				final AsyncCallback<Void> callback) {
			ClientFactoryImpl.INSTANCE.entityMemberClientFactory().clientService().moveToMemberList(entityId, entityType, members, callback);
		}

		@Override
		String getConfirmText(final PublicEntityMember dataObject, final EntityType type) {
			return getConfirmTextIfAdmin(dataObject, type);
		}
	},
	/**
	 * The four MOVE_TO_EVENT_* constants differ only in the EntityMemberRole passed to
	 * eventMovePersonsToList. All of them use dialog type NONE and return no confirm text.
	 */
	MOVE_TO_EVENT_PARTICIPANT_LIST(DeactivatableDialogBoxType.NONE) {
		@Override
		void doCommand(final ImmutableSet<PersonId> members, final EntityId entityId, final EntityType entityType,
				final AsyncCallback<Void> callback) {
			ClientFactoryImpl.INSTANCE.entityMemberClientFactory().clientService().eventMovePersonsToList(entityId, entityType, members,
					EntityMemberRole.EVENT_IS_ATTENDING,
					callback);
		}

		@Override
		String getConfirmText(final PublicEntityMember dataObject, final EntityType type) {
			// Returning null means the single-member widget gets no confirm question text for this
			// command.
			return null;
		}

		@Override
		String getCommandName(final EntityType type) {
			return I18nMediator.getEntityConstantsByEntityType(type).moveToEventParticipantList();
		}
	},
	MOVE_TO_EVENT_WAITINGLIST(DeactivatableDialogBoxType.NONE) {
		@Override
		void doCommand(final ImmutableSet<PersonId> members, final EntityId entityId, final EntityType entityType,
				final AsyncCallback<Void> callback) {
			ClientFactoryImpl.INSTANCE.entityMemberClientFactory().clientService().eventMovePersonsToList(entityId, entityType, members,
					EntityMemberRole.EVENT_IS_ON_WAITINGLIST,
					callback);
		}

		@Override
		String getConfirmText(final PublicEntityMember dataObject, final EntityType type) {
			return null;
		}

		@Override
		String getCommandName(final EntityType type) {
			return I18nMediator.getEntityConstantsByEntityType(type).moveToEventWaitinglist();
		}
	},
	MOVE_TO_EVENT_UNDECIDED_LIST(DeactivatableDialogBoxType.NONE) {
		@Override
		void doCommand(final ImmutableSet<PersonId> members, final EntityId entityId, final EntityType entityType,
				final AsyncCallback<Void> callback) {
			ClientFactoryImpl.INSTANCE.entityMemberClientFactory().clientService().eventMovePersonsToList(entityId, entityType, members,
					EntityMemberRole.EVENT_IS_MAYBE_ATTENDING,
					callback);
		}

		@Override
		String getConfirmText(final PublicEntityMember dataObject, final EntityType type) {
			return null;
		}

		@Override
		String getCommandName(final EntityType type) {
			return I18nMediator.getEntityConstantsByEntityType(type).moveToEventUndecidedList();
		}
	},
	MOVE_TO_EVENT_NOT_ATTENDING_LIST(DeactivatableDialogBoxType.NONE) {
		@Override
		void doCommand(final ImmutableSet<PersonId> members, final EntityId entityId, final EntityType entityType,
				final AsyncCallback<Void> callback) {
			ClientFactoryImpl.INSTANCE.entityMemberClientFactory().clientService().eventMovePersonsToList(entityId, entityType, members,
					EntityMemberRole.EVENT_IS_NOT_ATTENDING, callback);
		}

		@Override
		String getConfirmText(final PublicEntityMember dataObject, final EntityType type) {
			return null;
		}

		@Override
		String getCommandName(final EntityType type) {
			return I18nMediator.getEntityConstantsByEntityType(type).moveToEventNotAttendingList();
		}
	},
	/**
	 * Calls a separate removal service instead of eventMovePersonsToList with a role, and shows no
	 * confirm text.
	 */
	REMOVE_FROM_EVENT(DeactivatableDialogBoxType.NONE) {
		@Override
		void doCommand(final ImmutableSet<PersonId> members, final EntityId entityId, final EntityType entityType,
				final AsyncCallback<Void> callback) {
			ClientFactoryImpl.INSTANCE.entityMemberClientFactory().clientService().eventRemovePersonsFromEvent(entityId, entityType, members, callback);
		}

		@Override
		String getConfirmText(final PublicEntityMember dataObject, final EntityType type) {
			return null;
		}

		@Override
		String getCommandName(final EntityType type) {
			return I18nMediator.getEntityConstantsByEntityType(type).deleteParticipant();
		}
	};

	/**
	 * Read directly by both nested widget classes through their _command reference; Java lets
	 * nested classes reach this private field.
	 */
	private final DeactivatableDialogBoxType _deactivatableDialogBoxType;

	private EntityMemberActionCommand(final DeactivatableDialogBoxType deactivatableDialogBoxType) {
		_deactivatableDialogBoxType = deactivatableDialogBoxType;
	}

	/**
	 * Shared by MAKE_COADMIN and ASSIGN_MEMBERSHIP. It returns the warning only when the member's
	 * roles pass EntityMemberRoles.isAdmin, otherwise null. The EntityType itself is passed into
	 * the message so the text can vary per type.
	 */
	@CheckForNull
	private static String getConfirmTextIfAdmin(final PublicEntityMember dataObject, final EntityType type) {
		if (EntityMemberRoles.isAdmin(dataObject.getRoles())) {
			return I18nMediator.getEntityMessagesByEntityType(type).attentionYouWillBecomeAdmin(type);
		} else {
			return null;
		}
	}

	/**
	 * Builds the compact form for one member: an icon anchor whose only visible label is its
	 * tooltip, set from the command name, drawn at large size.
	 */
	@Nonnull
	public AbstractActionCommand<PublicEntityMember, Void> makeSingleActionCommand(final PublicEntityMember member, final EntityType type,
			final EntityId entityId) {
		final JCIconOnlyAnchor icon = new JCIconOnlyAnchor();
		icon.setTitle(getCommandName(type));
		icon.setIconSize(IconSize.LARGE);
		// The widget is constructed with the type before the entity id, the reverse of the batch
		// widget's parameter order.
		return new EntityMemberActionCommandWidget(icon, this, member, type, entityId);
	}

	/**
	 * Builds the menu form for one member, using the command name as both the visible text and the
	 * tooltip, so getCommandName runs twice.
	 */
	@Nonnull
	public AbstractActionCommand<PublicEntityMember, Void> makeActionCommand(final PublicEntityMember member, final EntityType type,
			final EntityId entityId) {
		final NavWidget navWidget = new NavWidget();
		navWidget.setText(getCommandName(type));
		navWidget.setTitle(getCommandName(type));
		return new EntityMemberActionCommandWidget(navWidget, this, member, type, entityId);
	}

	/**
	 * Overload for a batch of person ids. It produces a widget whose data object is the id set
	 * itself rather than a single member.
	 */
	@Nonnull
	public AbstractActionCommand<ImmutableSet<PersonId>, Void> makeActionCommand(final ImmutableSet<PersonId> members, final EntityType type,
			final EntityId entityId) {
		final NavWidget navWidget = new NavWidget();
		navWidget.setText(getCommandName(type));
		navWidget.setTitle(getCommandName(type));
		// Argument order here is entityId then type, matching the batch widget constructor, not
		// the single-member one.
		return new EntityMemberBatchActionCommandWidget(navWidget, this, members, entityId, type);
	}

	/**
	 * Implemented by every constant. Both widget classes funnel their work through it, the
	 * single-member one after wrapping one id in a set.
	 */
	abstract void doCommand(ImmutableSet<PersonId> members, EntityId entityId, EntityType entityType, AsyncCallback<Void> callback);

	@CheckForNull
	abstract String getConfirmText(final PublicEntityMember dataObject, EntityType type);

	@Nonnull
	abstract String getCommandName(EntityType type);

	@ParametersAreNonnullByDefault
	private static final class EntityMemberBatchActionCommandWidget extends AbstractActionCommand<ImmutableSet<PersonId>, Void> {
		private final EntityMemberActionCommand _command;
		private final EntityId _entityId;
		private final EntityType _entityType;

		private <W extends Widget & HasClickHandlers> EntityMemberBatchActionCommandWidget(final W widget,
				final EntityMemberActionCommand command, final ImmutableSet<PersonId> members, final EntityId entityId,
				final EntityType entityType) {
			super(widget, members);
			_command = command;
			_entityId = entityId;
			_entityType = entityType;
		}

		@Override
		protected void doCommand(final ImmutableSet<PersonId> members, final AsyncCallback<Void> callback) {
			// Passes the id set through unchanged along with the entity id and type captured at
			// construction.
			_command.doCommand(members, _entityId, _entityType, callback);
		}

		@Override
		protected String getActionSucceedText() {
			// Null for both widget classes, so neither supplies a success message.
			return null;
		}

		@Override
		protected DeactivatableDialogBoxType getComfirmQuestionDeactivateType() {
			// The dialog box type still comes from the command, so batch actions keep the same
			// deactivatable dialog setting as single ones.
			return _command._deactivatableDialogBoxType;
		}

		@Override
		protected String getConfirmQuestionText() {
			// Always null here. The constant's getConfirmText needs a PublicEntityMember, and this
			// widget only holds person ids.
			return null;
		}

	}

	/**
	 * Single-member variant. It keeps the member as the base class data object so confirmation
	 * text can be built from its person and roles.
	 */
	private static final class EntityMemberActionCommandWidget extends AbstractActionCommand<PublicEntityMember, Void> {
		/**
		 * Unlike the other two fields, this one is package-private rather than private.
		 */
		final EntityType _type;
		private final EntityMemberActionCommand _command;
		private final EntityId _entityId;

		private <W extends Widget & HasClickHandlers> EntityMemberActionCommandWidget(final @Nonnull W widget,
				final @Nonnull EntityMemberActionCommand command, final @Nonnull PublicEntityMember dataObject, final @Nonnull EntityType type,
				final @Nonnull EntityId entityId) {
			super(widget, dataObject);
			_type = type;
			_command = command;
			_entityId = entityId;
		}

		@Override
		protected void doCommand(final PublicEntityMember dataObject, final AsyncCallback<Void> callback) {
			// Wraps the member's person id in a one-element set, so the same per-constant
			// doCommand serves both single and batch widgets.
			_command.doCommand(ImmutableSet.of(dataObject.getPerson().getId()), _entityId, _type, callback);
		}

		@Override
		protected String getActionSucceedText() {
			return null;
		}

		@Override
		protected DeactivatableDialogBoxType getComfirmQuestionDeactivateType() {
			return _command._deactivatableDialogBoxType;
		}

		@Override
		protected String getConfirmQuestionText() {
			// Uses the member handed to super in the constructor, so the text reflects that
			// member's roles as they were when the widget was created.
			return _command.getConfirmText(_dataObject, _type);
		}
	}
}
