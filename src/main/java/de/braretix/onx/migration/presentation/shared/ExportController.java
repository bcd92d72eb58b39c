/*
 * GWT RPC contract that starts an export of member groups; the servlet is reached at the relative
 * path held in URL.
 */
package de.braretix.onx.migration.presentation.shared;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath(ExportController.URL)
public interface ExportController extends RemoteService {
    String URL = "/export";

    void exportMemberGroups() throws ServiceException;
}
