/*
 * Message composer that sends one message to chosen groups of an entity's members, picked by
 * member role through checkboxes. ToWidget builds one checkbox per role: admin and co-admin
 * always, plus either membership roles or event attendance roles, depending on the member workflow
 * configured for the entity type. It then asks the member service for per-role counts and rewrites
 * each label with its number. sendMessage collects the roles of checked boxes and sends them with
 * the subject and text, and validate reports an error when no box is checked. The subject is
 * prefilled from the entity name.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.account.presentation.ui.AbstractWriteMessageWidget;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.github.gwtbootstrap.client.ui.CheckBox;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.i18n.EntityMessages;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberWorkflow;

import java.util.Map;

import javax.annotation.Nonnull;

public class WriteMessageToEntityMembersWidget extends AbstractWriteMessageWidget<WriteMessageToEntityMembersWidget.ToWidget> {

    private final EntityInfo _entity;

    public WriteMessageToEntityMembersWidget(@Nonnull final EntityInfo entity) {
        // The super call must come first, so ToWidget is built from the parameter because _entity
        // is not yet assigned.
        super(null, new ToWidget(entity));
        _entity = entity;
        // Messages are chosen by entity type, so the prefilled subject matches the kind of entity.
        final EntityMessages entityMessages = I18nMediator.getEntityMessagesByEntityType(_entity.getType());
        setSubject(entityMessages.entityMessageSubject(entity.getName()));

    }

    static class ToWidget extends FlowPanel {

        private final EntityConstants _entityConstants;
        /**
         * Insertion order follows the order in which checkboxes are created, and the builder
         * rejects duplicate keys, so each role may be added only once.
         */
        private final ImmutableMap<EntityMemberRole, CheckBox> _receiverCheckBoxes;

        public ToWidget(@Nonnull final EntityInfo entity) {
            // Must be set before the first checkbox is made, because _textVisitor reads it while
            // labelling. _textVisitor itself exists already, since field initializers run before
            // this constructor body.
            _entityConstants = I18nMediator.getEntityConstantsByEntityType(entity.getType());
            setStyleName("infoContainer");

            final ImmutableMap.Builder<EntityMemberRole, CheckBox> checkboxListBuilder = ImmutableMap.builder();

            final ClientEntityConfig entityConfig = HostPropertiesMediator.getClientEntityConfig(entity.getType());

            // Admin and co-admin boxes come first for every workflow.
            createAndAddRoleCheckBox(checkboxListBuilder, EntityMemberRole.ADMIN);
            createAndAddRoleCheckBox(checkboxListBuilder, EntityMemberRole.CO_ADMIN);

            // The workflow visitor decides the remaining roles; its return value is ignored.
            entityConfig
                    .getEntityMemberWorkflow()
                    .accept(new EntityMemberWorkflow.Visitor<Object>() {

                        @Override
                        public Object visitMember() {
                            createAndAddRoleCheckBox(checkboxListBuilder, EntityMemberRole.MEMBER);
                            createAndAddRoleCheckBox(checkboxListBuilder, EntityMemberRole.HAS_INVITATION);
                            createAndAddRoleCheckBox(checkboxListBuilder, EntityMemberRole.HAS_SENT_JOINREQUEST);
                            return this;
                        }

                        @Override
                        public Object visitEvent() {
                            createAndAddRoleCheckBox(checkboxListBuilder, EntityMemberRole.EVENT_IS_ATTENDING);
                            createAndAddRoleCheckBox(checkboxListBuilder, EntityMemberRole.EVENT_IS_MAYBE_ATTENDING);
                            createAndAddRoleCheckBox(checkboxListBuilder, EntityMemberRole.EVENT_IS_NOT_ATTENDING);
                            createAndAddRoleCheckBox(checkboxListBuilder, EntityMemberRole.EVENT_IS_ON_WAITINGLIST);
                            createAndAddRoleCheckBox(checkboxListBuilder, EntityMemberRole.EVENT_IS_INVITED);
                            return this;
                        }
                    });
            // Built after all checkboxes exist; the map is fixed from here on and is read by the
            // count update, sendMessage and validate.
            _receiverCheckBoxes = checkboxListBuilder.build();

            // update sizes
            ClientFactoryImpl
                    .INSTANCE.entityMemberClientFactory()
                    .clientService()
                    .getEntityMemberSizeByStatusAndRole(entity.getId(),
                            new ErrorHandlingAsyncCallback<ImmutableMultiset<EntityMemberRole>>() {

                                @Override
                                public void handleSuccess(final ImmutableMultiset<EntityMemberRole> members) {
                                    // Only roles that have a checkbox are updated, and a role
                                    // missing from the multiset counts as 0; a role counted three
                                    // times gets its label followed by " (3)".
                                    for (final Map.Entry<EntityMemberRole, CheckBox> entry : _receiverCheckBoxes.entrySet()) {
                                        final EntityMemberRole role = entry.getKey();
                                        final int numMembers = members.count(role);
                                        entry.getValue().setText(role.accept(_textVisitor) + " (" + numMembers + ")");
                                    }
                                }
                            });

        }

        private void createAndAddRoleCheckBox(@Nonnull final ImmutableMap.Builder<EntityMemberRole, CheckBox> checkboxListBuilder, @Nonnull final EntityMemberRole role) {
            // "(?)" stays until the count request succeeds, and it remains if that request fails.
            final CheckBox checkbox = new CheckBox(role.accept(_textVisitor) + " (?)");
            // Each checkbox sits in its own div, so each one is on its own line.
            this.add(wrappedByFlowPanel(checkbox));
            checkboxListBuilder.put(role, checkbox);
        }

        /**
         * Covers every role kind, including roles that get no checkbox here; a dynamic role is
         * labelled with its own name, not a constant.
         */
        private final EntityMemberRole.Visitor<String> _textVisitor = new EntityMemberRole.Visitor<String>() {

            @Override
            public String visitRejected() {
                return _entityConstants.rejection();
            }

            @Override
            public String visitMember() {
                return _entityConstants.members();
            }

            @Override
            public String visitIsUndecided() {
                return _entityConstants.undecided();
            }

            @Override
            public String visitHasSentJoinRequest() {
                return _entityConstants.requests();
            }

            @Override
            public String visitHasInvitation() {
                return _entityConstants.invited();
            }

            @Override
            public String visitDynamicRole(final @Nonnull EntityMemberRole dynamicRole) {
                return dynamicRole.getName();
            }

            @Override
            public String visitCoAdmin() {
                return _entityConstants.coAdmins();
            }

            @Override
            public String visitAdmin() {
                return _entityConstants.admin();
            }

            @Override
            public String visitIsAttendingTheEvent() {
                return _entityConstants.attending();
            }

            @Override
            public String visitIsNotAttendingTheEvent() {
                return _entityConstants.notAttending();
            }

            @Override
            public String visitIsMaybeAttendingTheEvent() {
                return _entityConstants.maybeAttending();
            }

            @Override
            public String visitIsOnWaitinglistForEvent() {
                return _entityConstants.thoseOnWaitinglistOfEvent();
            }

            @Override
            public String visitIsInvitedToEvent() {
                return _entityConstants.invitedToEvent();
            }

            @Override
            public String visitHasRejectedTheEventInvitation() {
                return _entityConstants.rejectedEventInvitation();
            }
        };

    }

    @Nonnull
    private static FlowPanel wrappedByFlowPanel(@Nonnull final Widget widget) {
        final FlowPanel panel = new FlowPanel();
        panel.add(widget);
        return panel;
    }

    @Override
    protected String getPopUpTitle() {
        // _additionalToWidget is typed as ToWidget here, so this outer class can read its private
        // fields.
        return _additionalToWidget._entityConstants.writeMessageToAllMembers();
    }

    @Override
    protected void sendMessage(final String subject, final String text, final AsyncCallback<Void> callback) {
        // Receivers are the roles of checked boxes, in checkbox order; the set may be empty, since
        // the shown code does not check that here.
        final ImmutableSet.Builder<EntityMemberRole> roles = ImmutableSet.builder();
        for (final Map.Entry<EntityMemberRole, CheckBox> entry : _additionalToWidget._receiverCheckBoxes.entrySet()) {
            // Boolean.TRUE.equals treats a null checkbox value as unchecked.
            if (Boolean.TRUE.equals(entry.getValue().getValue())) {
                roles.add(entry.getKey());
            }
        }
        // The caller's callback goes straight to the service, so success and failure reach the
        // caller unchanged.
        ClientFactoryImpl.INSTANCE.entityMemberClientFactory().clientService().sendMessageToEntityMembers(_entity.getId(),
                roles.build(), subject, text, callback);
    }

    @Override
    protected void validate(final StringBuilder errorBuilder) {
        // Base checks run first; the loop returns at the first checked box, and the recipient
        // error is appended only when none is checked.
        super.validate(errorBuilder);
        for (final CheckBox checkbox : _additionalToWidget._receiverCheckBoxes.values()) {
            if (Boolean.TRUE.equals(checkbox.getValue())) {
                return;
            }
        }
        errorBuilder.append(_additionalToWidget._entityConstants.noRecipientsSelected());
    }
}
