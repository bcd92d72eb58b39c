/*
 * Server side of the raw editor save: it loads the current stored version for an id, checks that
 * the current user may write it, runs the submitted text through the AntiSamy scan, and stores the
 * scan's output HTML as a new version. The reply carries the stored text back with a flag telling
 * whether the scan reported errors, so the client can show what was actually kept instead of what
 * was typed.
 */
package de.braretix.onx.raweditor.presentation.server;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.business.AntiSamyService;
import de.braretix.onx.common.shared.model.SaveCKResult;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.raweditor.business.RawEditorService;
import de.braretix.onx.raweditor.presentation.shared.RawEditorController;
import de.braretix.onx.raweditor.presentation.shared.RawInsertVersionResult;
import de.braretix.onx.raweditor.shared.model.RawEditorId;
import de.braretix.onx.raweditor.shared.model.db.DBRawEditorVersion;
import de.braretix.onx.raweditor.shared.server.model.RawEditorItem;

import org.owasp.validator.html.CleanResults;
import org.owasp.validator.html.PolicyException;
import org.owasp.validator.html.ScanException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RawEditorControllerImpl implements RawEditorController {

    private static final Logger LOG = LoggerFactory.getLogger(RawEditorControllerImpl.class);

    @Autowired
    private SessionAuthorizationContextProvider _authorizationContextProvider;

    @Autowired
    private RawEditorService _rawEditorService;

    @Autowired
    private AntiSamyService _antiSamyService;

    @Override
    public RawInsertVersionResult insertVersion(final RawEditorId id, final String newText) {
        // The service looks versions up by a set of ids, so the single id is wrapped in a
        // one-element set and its entry is read back from the returned map; that entry passes
        // through InvalidIdServiceException.check before any use.
        final DBRawEditorVersion rawEditorVersion = InvalidIdServiceException.check(_rawEditorService
            .getCurrentVersionsByIds(ImmutableSet.of(id)).get(id));
        final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        // Write permission is checked on an item built from the loaded version, before any text is
        // scanned or stored.
        auth.check((Item) new RawEditorItem(rawEditorVersion), StaticAction.RAWEDITOR_WRITE);
        CleanResults cleanResults;
        try {
            // Both checked exceptions of the scan are logged and rethrown as ServiceException, so
            // nothing is stored when scanning fails.
            cleanResults = _antiSamyService.scan(newText);
        } catch (ScanException e) {
            LOG.error("", e);
            throw new ServiceException(e);
        } catch (PolicyException e) {
            LOG.error("", e);
            throw new ServiceException(e);
        }
        // The loaded version object is reused: its text is replaced by the scan's output and the
        // same object is handed to insertVersion as the new version.
        rawEditorVersion.setText(cleanResults.getCleanHTML());
        _rawEditorService.insertVersion(rawEditorVersion);
        // The returned text is read back from the version, so it is the scan output; the flag is
        // true when the scan counted at least one error, e.g. 0 errors give false and 2 give true.
        return new RawInsertVersionResult(rawEditorVersion.getText(), new SaveCKResult(cleanResults.getNumberOfErrors() > 0));
    }
}
