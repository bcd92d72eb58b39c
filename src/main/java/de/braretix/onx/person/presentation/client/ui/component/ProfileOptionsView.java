/*
 * Defines what a profile options view offers: one operation per profile action, the three addLink
 * overloads those are built on, counting and clearing of options, and access to the widget and its
 * attach events. Parameters are non-null by default; only the icon of addLink is marked nullable.
 */
package de.braretix.onx.person.presentation.client.ui.component;

import com.ellebex.toro.client.mediator.Callback;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.HasAttachHandlers;
import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@SuppressWarnings("PMD.TooManyMethods")
@ParametersAreNonnullByDefault
public interface ProfileOptionsView extends IsWidget {

    void addPersonEdit(final String historyToken, final boolean extended);

    void addAdminDeleteWithoutPassword(final Callback selected, final String fullName, final boolean extended);

    void addAdminBlockProfile(final Callback selected, final boolean personIsBlocked, final boolean extended);

    /**
     * Unlike the other actions, this one takes no extended flag.
     */
    void addAdminActivateProfile(final Callback selected, final boolean personIsActive);

    void addRemoveContact(final Callback selected, final boolean extended);

    void addRemoveInvitation(final Callback selected, final boolean extended);

    void addAcceptInvitation(final Callback selected, final boolean extended);

    void addDeclineInvitation(final Callback selected, final boolean extended);

    void addContact(final Callback selected, final boolean extended);

    void addEditAccount(final String token, final boolean extended);

    void addStartChat(final Callback selected, final boolean extended);

    int getOptionCount();

    void clearOptions();

    void addLink(@Nullable final IconType iconType, final String text, final ClickHandler handler,
            final boolean extended);

    /**
     * The hint is extra text shown with the option; the button view wraps the button in a tooltip
     * carrying it.
     */
    void addLink(@Nullable final IconType iconType, final String text, final ClickHandler handler, String hint,
            final boolean extended);

    void addLink(@Nullable final IconType iconType, final String text, final String historyItem, final boolean extended);

    /**
     * Never null; in the button view this is the same container that asWidget returns.
     */
    @Nonnull
    HasAttachHandlers asHasAttachHandlers();

}
