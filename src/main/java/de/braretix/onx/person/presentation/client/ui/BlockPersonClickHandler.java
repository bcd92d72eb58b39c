/*
 * Toggles whether a person is blocked, after asking for confirmation. It can serve as a click
 * handler or as a mediator Callback, and both routes go to call(). The question shown depends on
 * the person's current blocked state. Confirming asks PersonMediator for the opposite state, and
 * on success the current history token is refreshed so the page reloads with the new state.
 */
package de.braretix.onx.person.presentation.client.ui;

import com.ellebex.toro.client.mediator.Callback;
import com.ellebex.toro.client.ui.ConfirmPopup;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.presentation.client.PersonMediator;
import de.braretix.onx.person.shared.i18n.ProfileMessages;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class BlockPersonClickHandler implements ClickHandler, Callback {

    private final ProfileMessages _profileI18nMessages;
    private final PersonTeaserModel _person;

    public BlockPersonClickHandler(final PersonTeaserModel person, final ProfileMessages profileI18nMessages) {
        _person = person;
        _profileI18nMessages = profileI18nMessages;
    }

    @Override
    public void onClick(final ClickEvent event) {
        call();
    }

    @Override
    public void call() {
        // For example, a person who is already blocked gets the unblock question, and one who is
        // not blocked gets the block question.
        final String message = _person.isBlocked()
                ? _profileI18nMessages.unblockProfileQuestion(_person.getFullName())
                : _profileI18nMessages.blockProfileQuestion(_person.getFullName());
        ConfirmPopup.makeConfirmPopup(message, new ClickHandler() {

            @Override
            public void onClick(final ClickEvent e) {
                // The blocked state is read again from the same model when confirming, and the
                // requested value is its negation. The model itself is not updated here.
                PersonMediator.getInstance().setPersonBlocked(_person.getId(), !_person.isBlocked(),
                        new ErrorHandlingAsyncCallback<Void>() {
                            @Override
                            public void handleSuccess(final Void result) {
                                // Refreshing the current token re-renders the page instead of
                                // patching widgets. Failures are left to the error handling in
                                // ErrorHandlingAsyncCallback.
                                ClientFactoryImpl.INSTANCE.historyManager().refreshCurrentToken();
                            }
                        });
            }
        }).show();
    }
}
