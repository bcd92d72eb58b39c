/*
 * Declares one operation that creates a presenter for a profile component. It is given the
 * placeholder to fill, the component model, the person's details and the client factory, all
 * non-null by default.
 */
package de.braretix.onx.common.presentation.client.ui;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.person.shared.model.PersonDetailsModel;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ProfileComponentHandler {

    void createProfileComponentPresenter(PlaceHolder ph,
        ComponentModel model,
        PersonDetailsModel personDetails,
        ClientFactory clientFactory);

}
