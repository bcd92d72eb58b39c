/*
 * GWT RPC service whose single method takes no arguments and promises a non-null StartpageModel.
 */
package de.braretix.onx.person.presentation.shared;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.person.shared.model.startpage.StartpageModel;

import javax.annotation.Nonnull;

@RemoteServiceRelativePath(StartpageController.URL)
public interface StartpageController extends RemoteService {
  static final String URL = "/startpage"; //$NON-NLS-1$

  @Nonnull
  StartpageModel startpageForPerson();
}
