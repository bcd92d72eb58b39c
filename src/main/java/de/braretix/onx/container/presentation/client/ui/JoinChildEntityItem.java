/*
 * Shows one child entity as a row with a title link, a status line, an optional duration and a
 * membership checkbox. When the user checks or unchecks the box, a join-or-leave request goes to
 * the server. The membership info the server returns replaces the shown one through
 * setEntityMembershipInfo, which redraws every part of the row. _membershipInfo and
 * _entityConstants are set together there and are read later by getStatusText and joinOrLeave, so
 * setEntityMembershipInfo has to run before either.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Label;

import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.ui.InlineActionFeedbackLabel;
import de.braretix.onx.common.presentation.client.ui.UIHtmlPanel;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.EntityMembershipInfo;

import java.util.Date;

import javax.annotation.Nonnull;

public class JoinChildEntityItem extends Composite {

    private static final JoinChildEntityUIBinder UI_BINDER = GWT.create(JoinChildEntityUIBinder.class);

    @UiField
    Label _statusText;

    @UiField
    Hyperlink _title;

    @UiField
    InlineActionFeedbackLabel _feedbackLabel;

    @UiField
    CheckBox _wantParticipant;

    @UiField
    Label _duration;

    private EntityMembershipInfo _membershipInfo;
    private EntityConstants _entityConstants;

    public JoinChildEntityItem(@Nonnull final EntityMembershipInfo membershipInfo) {
        // Binding must come first, because _wantParticipant is only set by createAndBindUi and the
        // handler below is added to it.
        initWidget(UI_BINDER.createAndBindUi(this));

        // Only a value change from the user starts the server call: in GWT, setValue without an
        // events flag, as used in setEntityMembershipInfo, does not fire this handler, so
        // redrawing does not loop.
        _wantParticipant.addValueChangeHandler(new ValueChangeHandler<Boolean>() {

            @Override
            public void onValueChange(final ValueChangeEvent<Boolean> event) {
                joinOrLeave();
            }
        });

        setEntityMembershipInfo(membershipInfo);
    }

    /**
     * The server toggles membership, so only the entity id is sent and no target state; the
     * feedback label shows a waiting state until the reply arrives.
     */
    private void joinOrLeave() {
        _feedbackLabel.showWaiting();
        ClientFactoryImpl.INSTANCE.entityMemberClientFactory().clientService().joinOrDisjoinEntityAndReturnEntityMembershipInfo(
                        _membershipInfo.getEntityInfo().getId(),
                        new ErrorHandlingAsyncCallback<EntityMembershipInfo>() {

                            @Override
                            public void handleSuccess(final EntityMembershipInfo result) {
                                _feedbackLabel.showSuccess(1000);
                                // Redraws the row from the server's answer, so the checkbox ends
                                // up showing the membership the server recorded.
                                setEntityMembershipInfo(result);
                            }

                            @Override
                            public void handleFailure(final Throwable cause) {
                                // Clears the waiting state before the shared error handling runs.
                                _feedbackLabel.reset();
                                super.handleFailure(cause);
                            }
                        });

    }

    public void setEntityMembershipInfo(@Nonnull final EntityMembershipInfo membershipInfo) {

        _membershipInfo = membershipInfo;
        // Constants depend on the entity type, so they are looked up again for every new info
        // object.
        _entityConstants = I18nMediator.getEntityConstantsByEntityType(_membershipInfo.getEntityInfo().getType());

        _feedbackLabel.setText(_entityConstants.statusSaved());

        // Disables the checkbox for a closed or past entity; in any other case the enabled state
        // is left as it was.
        if (_membershipInfo.isClosed() || _membershipInfo.isInThePast()) {
            _wantParticipant.setEnabled(!_membershipInfo.isClosed() && !_membershipInfo.isInThePast());
        }

        // The box is checked exactly when EntityMemberRoles.isMember counts the roles as
        // membership.
        _wantParticipant.setValue(Boolean.valueOf(EntityMemberRoles.isMember(_membershipInfo.getMemberRoles())));

        ClientEntityConfig config = HostPropertiesMediator.getClientEntityConfig(_membershipInfo.getEntityInfo().getType());

        _title.setText(_membershipInfo.getEntityInfo().getName());
        _title.setTargetHistoryToken(EntityOverviewHandler.token(_membershipInfo.getEntityInfo().getId()));

        Date startAt = _membershipInfo.getStartAt();
        Date endAt = _membershipInfo.getEndAt();
        // The duration is hidden when the type's config turns duration time off or either date is
        // missing; otherwise it is formatted in the entity's own time zone.
        if (config.getDurationTimeOption() == EntityDurationTimeOption.OFF || startAt == null || endAt == null) {
            _duration.setVisible(false);
        } else {
            _duration.setVisible(true);
            _duration.setText(Dates.formatDuration(ClientFactoryImpl.INSTANCE.dateFormatter(), startAt, endAt,
                            _membershipInfo.getEntityInfo().getTimeZone()));
        }

        _statusText.setText(getStatusText());
    }

    @Nonnull
    private String getStatusText() {
        // Before any info has been set, the status text is empty.
        if (_membershipInfo == null) {
            return "";
        }
        ImmutableSet<EntityMemberRole> memberRoles = _membershipInfo.getMemberRoles();
        // Order matters: a pending join request wins over everything, a non-member without a
        // request gets no text, a member of a past entity gets the past-tense text and any other
        // member the regular participant text. For example, roles with a sent request and
        // isInThePast true still yield youHaveRequestToAttend.
        if (EntityMemberRoles.hasSentJoinRequest(memberRoles)) {
            return _entityConstants.youHaveRequestToAttend();
        } else if (!EntityMemberRoles.isMember(memberRoles)) {
            return "";
        }
        if (_membershipInfo.isInThePast()) {
            return _entityConstants.youHadAttended();
        }
        return _entityConstants.participantStatusText();
    }

    /**
     * Lets a container switch the checkbox off, as the popup does for the row of the parent
     * entity.
     */
    public void setEnabled(final boolean enabled) {
        _wantParticipant.setEnabled(enabled);
    }

    @UiTemplate("templates/JoinChildEntityItem.ui.xml")
    interface JoinChildEntityUIBinder extends UiBinder<UIHtmlPanel, JoinChildEntityItem> {
    }

}
