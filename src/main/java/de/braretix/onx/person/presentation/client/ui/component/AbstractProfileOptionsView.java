/*
 * Turns each profile action into one call to an addLink overload that concrete views supply,
 * choosing the icon, the localized label and the click behaviour. Callback actions are wrapped in
 * a DelegatingClickHandler, or, for deleting a person and removing a contact, in a
 * ConfirmDialogOpeningClickHandler together with a question text; edit actions pass a history
 * token instead. The extended flag is passed through unchanged, so the subclass decides where
 * extended options go.
 */
package de.braretix.onx.person.presentation.client.ui.component;

import com.ellebex.toro.client.mediator.Callback;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.github.gwtbootstrap.client.ui.constants.IconType;

import de.braretix.onx.common.presentation.client.ui.ConfirmDialogOpeningClickHandler;
import de.braretix.onx.common.presentation.client.ui.DelegatingClickHandler;
import de.braretix.onx.person.shared.i18n.ProfileConstants;
import de.braretix.onx.person.shared.i18n.ProfileMessages;

public abstract class AbstractProfileOptionsView implements ProfileOptionsView {
    /**
     * Both bundles are read once from I18nMediator; the message bundle is needed only where the
     * text takes a parameter, such as the full name in the delete question.
     */
    private static final ProfileConstants PROFILE = I18nMediator.PROFILE;
    private static final ProfileMessages PROFILE_MSG = I18nMediator.PROFILE_MSG;

    @Override
    public void addPersonEdit(final String historyToken, final boolean extended) {
        addLink(IconType.COG, PROFILE.editProfile(), historyToken, extended);
    }

    @Override
    public void addAdminDeleteWithoutPassword(final Callback selected, final String fullName, final boolean extended) {
        addLink(IconType.TRASH, PROFILE.deletePerson(),
                new ConfirmDialogOpeningClickHandler(PROFILE_MSG.deleteAccountQuestion(fullName), selected), extended);
    }

    @Override
    public void addAdminBlockProfile(final Callback selected, final boolean personIsBlocked, final boolean extended) {
        // The label names the action a click performs from the current state: a blocked person
        // gets unblock, anyone else gets block. The same callback is used either way and receives
        // no state from here.
        final String linkText = personIsBlocked ? PROFILE.unblockPerson() : PROFILE.blockPerson();
        addLink(IconType.BAN_CIRCLE, linkText, new DelegatingClickHandler(selected), extended);
    }

    @Override
    public void addAdminActivateProfile(final Callback selected, final boolean personIsActive) {
        final String linkText = personIsActive ? PROFILE.deactivatePerson() : PROFILE.activatePerson();
        // Activation has no extended parameter and always passes true, so this option always lands
        // among the extended options.
        addLink(IconType.BAN_CIRCLE, linkText, new DelegatingClickHandler(selected), true);
    }

    @Override
    public void addRemoveContact(final Callback selected, final boolean extended) {
        addLink(IconType.MINUS_SIGN, PROFILE.removeContact(),
                new ConfirmDialogOpeningClickHandler(PROFILE.reallyRemoveContact(), selected), extended);
    }

    @Override
    public void addRemoveInvitation(final Callback selected, final boolean extended) {
        // Invitation actions use the overload with a hint, a second localized text that the button
        // view shows as a tooltip around the button.
        addLink(IconType.MINUS_SIGN, PROFILE.removeContactRequest(), new DelegatingClickHandler(selected),
                PROFILE.contactRequestSend(), extended);
    }

    @Override
    public void addAcceptInvitation(final Callback selected, final boolean extended) {
        // A null icon is allowed here because the interface marks the icon parameter of addLink as
        // nullable.
        addLink(null, PROFILE.acceptInvitation(), new DelegatingClickHandler(selected), PROFILE.invitationAccepted(),
                extended);
    }

    @Override
    public void addDeclineInvitation(final Callback selected, final boolean extended) {
        addLink(null, PROFILE.declineInvitation(), new DelegatingClickHandler(selected), PROFILE.invitationDeclined(),
                extended);
    }

    @Override
    public void addContact(final Callback selected, final boolean extended) {
        addLink(IconType.USER, PROFILE.inviteAsContact(), new DelegatingClickHandler(selected), extended);
    }

    @Override
    public void addEditAccount(final String token, final boolean extended) {
        addLink(IconType.WRENCH, PROFILE.editAccountSettings(), token, extended);
    }

    @Override
    public void addStartChat(final Callback selected, final boolean extended) {
        addLink(IconType.COMMENTS, PROFILE.startChat(), new DelegatingClickHandler(selected), extended);
    }

}
