/*
 * Server side of the export RPC: it checks that the current user may export member groups, then
 * asks the optional member group export service to start a full export.
 */
package de.braretix.onx.migration.presentation.server.impl;

import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.export.ldap.business.MemberGroupExportService;
import de.braretix.onx.migration.presentation.shared.ExportController;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExportControllerImpl implements ExportController {

	/**
	 * Optional bean; when it is absent, the call fails with a ServiceException instead of startup
	 * failing.
	 */
	@Autowired(required = false)
	private MemberGroupExportService _memberGroupExportService;

	@Autowired
	private SessionAuthorizationContextProvider _authorizationContextProvider;

	@Override
	public void exportMemberGroups() throws ServiceException {
		// The permission check comes before the configuration check, so callers without the right
		// never learn whether an export is configured.
		_authorizationContextProvider.getAuthorizationContextForCurrentUser().check(
				StaticAction.ADMIN_EXPORT_MEMBER_GROUPS);
		if (_memberGroupExportService == null) {
			throw new ServiceException("No member group export configured");
		}
		_memberGroupExportService.triggerFullMemberGroupExport();
	}

}
