/*
 * Maps the friends history token to a page: createWidget reads the person id as the first long
 * parameter of the token, builds a FriendsWidget for it, hands it to the callback and sets the
 * page title. The static token method builds the history entry that leads back here, and
 * getParamTypes declares the one parameter that createWidget reads. The private constructor leaves
 * INSTANCE as the only instance.
 */
package de.braretix.onx.person.presentation.client;

import com.ellebex.toro.client.mediator.AbstractHistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryTokenState;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.mediator.PageTitleCallback;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.person.presentation.client.ui.FriendsWidget;

import javax.annotation.Nonnull;

/**
 * AbstractHistoryItemHandler for Friends List Token
 * 
 */
public final class FriendsHandler extends AbstractHistoryItemHandler {

    /**
     * Singelton Instance of FriendsHandler
     */
    public static final FriendsHandler INSTANCE = new FriendsHandler();

    private FriendsHandler() {
        // Default Constructor
    }

    @Override
    public void createWidget(final ClientFactory clientFactory, final HistoryTokenState token,
            final HistoryItemHandler.WidgetCreatedCallback widgetCreatedCallback, final PageTitleCallback titleCallback) {

        // Index 0 must hold a long, matching the single parameter declared by getParamTypes.
        final long personId = token.getTokenIdAndParams().longParam(0);

        widgetCreatedCallback.onWidgetCreated(new FriendsWidget(new PersonId(personId), clientFactory));
        titleCallback.setPageTitle(I18nMediator.PROFILE.profileFriends());
    }

    @Override
    public Object[] getDefaultParams() {
        // Null means there are no default parameters, so the person id has to come from the token.
        return null;
    }

    @Override
    public String getParamTypes() {
        // One type code for the one parameter, the person id read with longParam(0) in
        // createWidget.
        return "L";
    }

    /**
     * @param userId
     *            User Id of user
     * @return history token of the friends page of the user
     */
    @Nonnull
    public static String token(@Nonnull final PersonId userId) {
        return ClientFactoryImpl.INSTANCE.historyManager()
                .createHistoryItem(HistoryToken.FRIENDS,
                        userId);
    }

}
