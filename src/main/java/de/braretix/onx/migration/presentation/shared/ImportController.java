/*
 * GWT RPC contract for the import steps (persons, entities, memberships and user groups) plus
 * removal of obsolete entities, served under the relative path in URL.
 */
package de.braretix.onx.migration.presentation.shared;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.migration.shared.model.ImportResult;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

@RemoteServiceRelativePath(ImportController.URL)
public interface ImportController extends RemoteService {
    String URL = "/import";

    /**
     * Callers must handle a null result here and in importExternalEntities; only
     * importExternalUserGroups promises a non-null one.
     */
    @CheckForNull
    ImportResult importExternalPersons() throws ServiceException;

    @CheckForNull
    ImportResult importExternalEntities() throws ServiceException;

    void removeObsoleteEntities() throws ServiceException;

    void importExternalMemberships() throws ServiceException;

    @Nonnull
    ImportResult importExternalUserGroups() throws ServiceException;
}
