/*
 * Plugs the friends box into a profile page by swapping the given placeholder for the shared
 * friends widget bound to the person.
 */
package de.braretix.onx.person.presentation.client.ui.component;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.PlaceHolder;
import de.braretix.onx.common.presentation.client.ui.ProfileComponentHandler;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.person.shared.model.PersonDetailsModel;

/**
 * An enum with one constant gives a single stateless handler instance.
 */
public enum ProfileFriendsComponentHandler implements ProfileComponentHandler {
    INSTANCE;

    /* (non-Javadoc)
     * @see de.braretix.onx.common.presentation.client.ui.ProfileComponentHandler#createProfileComponentPresenter(de.braretix.onx.common.presentation.client.ui.PlaceHolder, de.braretix.onx.common.shared.model.ComponentModel, de.braretix.onx.person.shared.model.PersonDetailsModel, de.braretix.onx.common.presentation.client.ClientFactory) */
    @Override
    public void createProfileComponentPresenter(PlaceHolder placeHolder, ComponentModel component, PersonDetailsModel person, ClientFactory clientFactory) {
        // Only the person is used; the component model and client factory are ignored. Because the
        // widget is a singleton, every call rebinds and returns the same instance.
        placeHolder.replace(ProfileFriendsComponentWidget.create(person));
    }
}
