/*
 * Builds a profile options toolbar made of a button group for options shown directly and a
 * dropdown that holds every option as a nav link. Each add method ends in one of two addLink
 * paths, one driven by a click handler and one by a history token. Both paths put a link into the
 * dropdown and add a matching button to the group only when extended is false. The add methods
 * ignore the extended argument they receive and pass a fixed value instead, so each method decides
 * for itself whether its option shows in the bar. The dropdown is attached to the toolbar lazily
 * when the first option is added.
 */
package de.braretix.onx.person.presentation.client.ui;

import com.ellebex.toro.client.mediator.Callback;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.github.gwtbootstrap.client.ui.ButtonGroup;
import com.github.gwtbootstrap.client.ui.ButtonToolbar;
import com.github.gwtbootstrap.client.ui.NavLink;
import com.github.gwtbootstrap.client.ui.base.HasIcon;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.HasAttachHandlers;
import com.google.gwt.user.client.ui.Composite;

import de.braretix.gwt.user.client.ui.JucoDropdownButton;
import de.braretix.onx.common.presentation.client.ui.ConfirmDialogOpeningClickHandler;
import de.braretix.onx.common.presentation.client.ui.DelegatingClickHandler;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.person.presentation.client.ui.component.ProfileOptionsView;
import de.braretix.onx.person.shared.i18n.ProfileConstants;
import de.braretix.onx.person.shared.i18n.ProfileMessages;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A view containing links or buttons regarding the profile.
 */
@ParametersAreNonnullByDefault
public class ReactProfileOptionView extends Composite implements ProfileOptionsView {
    private static final ProfileConstants PROFILE = I18nMediator.PROFILE;
    private static final ProfileMessages PROFILE_MSG = I18nMediator.PROFILE_MSG;

    /**
     * Holds the buttons for options shown directly in the toolbar.
     */
    private final ButtonGroup _buttonGroup = new ButtonGroup();
    /**
     * Dropdown that holds every option as a link, including options that also have a button.
     */
    private final MoreButton _moreButton = new MoreButton();
    private final ButtonToolbar _buttonToolbar = new ButtonToolbar();

    /**
     * Create a new view.
     */
    public ReactProfileOptionView() {
        // The group is added first, so the dropdown, added later, sits after it.
        _buttonToolbar.add(_buttonGroup);
        _buttonGroup.addStyleName("profile-options-button-group");

        _moreButton.addStyleName("profile-options-more-button");

        initWidget(_buttonToolbar);
    }

    @Override
    public void addPersonEdit(final String historyToken, final boolean extended) {
        // No icon is given, and true keeps this option in the dropdown only.
        addLink(null, PROFILE.editProfile(), historyToken, true); // dont add to bar
    }

    @Override
    public void addAdminDeleteWithoutPassword(final Callback selected, final String fullName, final boolean extended) {
        // The click is routed through a ConfirmDialogOpeningClickHandler built from the
        // name-specific question and the callback.
        addLink(PROFILE.deletePerson(), new ConfirmDialogOpeningClickHandler(PROFILE_MSG.deleteAccountQuestion(fullName), selected), true);
    }

    @Override
    public void addAdminBlockProfile(final Callback selected, final boolean personIsBlocked, final boolean extended) {
        // The label follows the current state; for example, a blocked person gets the unblock
        // text.
        final String linkText = personIsBlocked ? PROFILE.unblockPerson() : PROFILE.blockPerson();
        addLink(linkText, new DelegatingClickHandler(selected), true);
    }

    @Override
    public void addAdminActivateProfile(final Callback selected, final boolean personIsActive) {
        final String linkText = personIsActive ? PROFILE.deactivatePerson() : PROFILE.activatePerson();
        addLink(linkText, new DelegatingClickHandler(selected), true);
    }

    @Override
    public void addRemoveContact(final Callback selected, final boolean extended) {
        // This is the only add method that passes an icon. The button shows the contact text with
        // the OK icon, while a click asks to remove the contact.
        addLink(IconType.OK,
            PROFILE.contact(),
            new ConfirmDialogOpeningClickHandler(PROFILE.reallyRemoveContact(), selected),
            false);
    }

    @Override
    public void addRemoveInvitation(final Callback selected, final boolean extended) {
        // false puts this option both in the bar and in the dropdown.
        addLink(PROFILE.removeContactRequest(),
            new ConfirmDialogOpeningClickHandler(PROFILE.reallyRemoveContactRequest(), selected),
            false);
    }

    @Override
    public void addAcceptInvitation(final Callback selected, final boolean extended) {
        addLink(PROFILE.acceptInvitation(), new DelegatingClickHandler(selected), false);
    }

    @Override
    public void addDeclineInvitation(final Callback selected, final boolean extended) {
        addLink(PROFILE.declineInvitation(), new DelegatingClickHandler(selected), false);
    }

    @Override
    public void addContact(final Callback selected, final boolean extended) {
        addLink(PROFILE.inviteAsContact(), new DelegatingClickHandler(selected), false);
    }

    @Override
    public void addEditAccount(final String token, final boolean extended) {
        addLink(null, PROFILE.editAccountSettings(), token, true); // no link in bar
    }

    @Override
    public void addStartChat(final Callback selected, final boolean extended) {
        // One handler is shared by the bar button and the dropdown link, so both run the same
        // callback.
        final ClickHandler startChatHandler = new DelegatingClickHandler(selected);
        final JCButton startChat = new JCButton(PROFILE.startChat(), null, startChatHandler);
        // Inserted at index 0 so start chat comes before any buttons added earlier. Because the
        // button is built here, the link below passes true to avoid adding a second button.
        _buttonGroup.insert(startChat, 0);
        addLink(PROFILE.startChat(), startChatHandler, true);
    }

    private void addLink(final String text, final ClickHandler handler, final boolean extended) {
        addLink(text, handler, extended, null);
    }

    private void addLink(final String text, final ClickHandler handler, final boolean extended, final IconType iconType) {
        // A link goes into the dropdown on every call, whatever extended is.
        final NavLink link = new NavLink(text);
        link.addClickHandler(handler);
        setIcon(link, iconType);
        addExtendedOption(link);
        if (!extended) {
            // The button gets the same text, icon and handler as the link.
            addOption(new JCButton(text, iconType, handler));
        }
    }

    private void setIcon(final HasIcon hasIcon, @Nullable final IconType iconType) {
        // A null icon leaves the widget's icon unchanged.
        if (iconType != null) {
            hasIcon.setIcon(iconType);
        }
    }

    @Override
    public int getOptionCount() {
        // Returns 0 however many options have been added.
        return 0;
    }

    @Override
    public void clearOptions() {
        // Empties the group and the dropdown; the toolbar's own children are not removed.
        _buttonGroup.clear();
        _moreButton.clear();
    }

    @Override
    public void addLink(final IconType iconType, final String text, final ClickHandler handler, final boolean extended) {
        addLink(text, handler, extended, iconType);
    }

    @Override
    public void addLink(final IconType iconType, final String text, final ClickHandler handler, final String hint, final boolean extended) {
        // The hint is dropped.
        addLink(iconType, text, handler, extended);
    }

    @Override
    public void addLink(final IconType iconType, final String text, final String historyItem, final boolean extended) {
        final NavLink link = new NavLink(text);
        setIcon(link, iconType);
        // This variant navigates by history token instead of using a click handler.
        link.setTargetHistoryToken(historyItem);
        addExtendedOption(link);
        if (!extended) {
            // Built from the text only; the icon and the token are set on it separately.
            JCButton button = new JCButton(text);
            setIcon(button, iconType);
            button.setTargetHistoryToken(historyItem);
            addOption(button);
        }
    }

    @Nonnull
    private HasIcon addOption(final JCButton button) {
        _buttonGroup.add(button);
        return button;
    }

    @Nonnull
    private HasIcon addExtendedOption(final NavLink option) {
        // Attaches the dropdown only when its trigger widget is not found in the toolbar, that is,
        // when the index is below zero.
        if (getMoreButtonIndex() < 0) {
            _buttonToolbar.add(_moreButton);
        }
        _moreButton.add(option);
        return option;
    }

    private int getMoreButtonIndex() {
        // GWT returns -1 when the widget is not a child of the panel.
        return _buttonToolbar.getWidgetIndex(_moreButton.getTriggerWidget());
    }

    @ParametersAreNonnullByDefault
    private static final class MoreButton extends JucoDropdownButton {
        public MoreButton() {
            setIcon(IconType.ELLIPSIS_VERTICAL);
        }

        @Override
        protected IconAnchor createTrigger() {
            final IconAnchor trigger = super.createTrigger();
            // Turns the caret off so that only the icon shows on the trigger.
            trigger.setCaret(false);
            return trigger;
        }
    }

    @Override
    public HasAttachHandlers asHasAttachHandlers() {
        return this;
    }
}
