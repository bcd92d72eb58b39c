/*
 * Client counterpart of StartpageController: the StartpageModel arrives through the callback,
 * which the non-null parameter default requires.
 */
package de.braretix.onx.person.presentation.shared;

import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.person.shared.model.startpage.StartpageModel;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface StartpageControllerAsync {

  void startpageForPerson(AsyncCallback<StartpageModel> callback);

}
