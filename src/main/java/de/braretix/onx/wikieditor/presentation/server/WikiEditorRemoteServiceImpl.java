/*
 * Server side of the wiki editor's GWT remote interface. Each call gets the current user's
 * authorization context, checks a StaticAction right, and then hands the work to
 * WikiEditorService. The right is checked either on the editor id or on an item wrapping a record
 * that has just been loaded. HTML sent in for versions and backups is first run through the
 * AntiSamy scan, and only its cleaned output is stored. Saving and restoring versions share
 * insertWikiVersion, which checks WIKI_SAVE and turns the business InvalidIDException into
 * InvalidIdServiceException.
 */
package de.braretix.onx.wikieditor.presentation.server;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.business.AntiSamyService;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.SaveCKResult;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.util.server.HtmlDiffUtil;
import de.braretix.onx.wikieditor.business.WikiEditorService;
import de.braretix.onx.wikieditor.presentation.shared.WikiEditorRemoteService;
import de.braretix.onx.wikieditor.shared.model.DBWikiBackup;
import de.braretix.onx.wikieditor.shared.model.DBWikiEditor;
import de.braretix.onx.wikieditor.shared.model.WikiBackupTeaser;
import de.braretix.onx.wikieditor.shared.model.WikiEditor;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.model.WikiPreEditResult;
import de.braretix.onx.wikieditor.shared.model.WikiVersion;
import de.braretix.onx.wikieditor.shared.model.WikiVersionBadge;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;
import de.braretix.onx.wikieditor.shared.server.model.DBWikiVersion;
import de.braretix.onx.wikieditor.shared.server.model.WikiBackupItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiEditorItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiVersionItem;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Nullable;
import javax.xml.transform.TransformerConfigurationException;

import org.owasp.validator.html.CleanResults;
import org.owasp.validator.html.PolicyException;
import org.owasp.validator.html.ScanException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.xml.sax.SAXException;

/**
 * Registered as a Spring service. Its only fields are the logger and injected collaborators, so
 * calls share no mutable state.
 */
@Service
public class WikiEditorRemoteServiceImpl implements WikiEditorRemoteService {
  private static final Logger LOG = LoggerFactory.getLogger(WikiEditorRemoteServiceImpl.class);
  @Autowired
  private ProfileTeaserService _profileTeaserService;
  @Autowired
  private AntiSamyService _antiSamyService;
  @Autowired
  private SessionAuthorizationContextProvider _authorizationContextProvider;
  @Autowired
  private WikiEditorService _wikiEditorService;

  /**
   * Common insert path for saving and restoring. It checks WIKI_SAVE on the editor and builds the
   * version with the current user as author. restoredFromVersion is null for a plain save and the
   * source version number for a restore.
   */
  private void insertWikiVersion(final WikiEditorId id,
          final String text,
          @Nullable
          final Integer restoredFromVersion,
          final boolean generateFeedMessage) throws InvalidIdServiceException {
    final AuthorizationContext authorizationContext = _authorizationContextProvider
            .getAuthorizationContextForCurrentUser();
    authorizationContext.check(id, StaticAction.WIKI_SAVE);
    final DBWikiVersion wikiVersion = new DBWikiVersion(id, text, authorizationContext.getUserId());
    try {
      // Errors for an unknown id come back from the service as InvalidIDException and are rethrown
      // without their message.
      _wikiEditorService.insertWikiVersion(wikiVersion, restoredFromVersion, generateFeedMessage, true);
    } catch (final InvalidIDException e) {
      throw new InvalidIdServiceException();
    }
  }

  /**
   * @see WikiEditorRemoteService#saveWikiVersion(de.braretix.onx.wikieditor.shared.model.WikiEditorId, java.lang.String, boolean)
   */
  @Override
  public SaveCKResult saveWikiVersion(final WikiEditorId id, final String text, final boolean generateFeedMessage)
          throws ServiceException {
    final CleanResults cleanResults;
    try {
      // Here the scan runs before any right is checked; the WIKI_SAVE check only happens later,
      // inside insertWikiVersion.
      cleanResults = _antiSamyService.scan(text);
    } catch (final ScanException e) {
      // Both scan failures are logged with an empty message and then wrapped. No version is
      // inserted in that case.
      LOG.error("", e);
      throw new ServiceException(e);
    } catch (final PolicyException e) {
      LOG.error("", e);
      throw new ServiceException(e);
    }
    // AntiSamy errors do not block the save. If the scan reports 2 errors, the cleaned HTML is
    // still inserted and SaveCKResult(true) is returned so the client can tell the text was
    // changed.
    final boolean error = cleanResults.getNumberOfErrors() > 0;

    // Only the cleaned HTML is stored, never the raw text.
    insertWikiVersion(id, cleanResults.getCleanHTML(), null, generateFeedMessage);

    return new SaveCKResult(error);
  }

  /**
   * @see WikiEditorRemoteService#deleteWikiVersion(de.braretix.onx.wikieditor.shared.model.WikiVersionId)
   */
  @Override
  public void deleteWikiVersion(final WikiVersionId id) throws ServiceException {
    // No right is checked in this method; the current user's context is passed to the service
    // along with the id.
    _wikiEditorService.deleteWikiVersion(id, _authorizationContextProvider.getAuthorizationContextForCurrentUser());
  }

  /**
   * @see WikiEditorRemoteService#saveWikiBackup(de.braretix.onx.wikieditor.shared.model.WikiEditorId, java.lang.String)
   */
  @Override
  public void saveWikiBackup(final WikiEditorId id, final String text) throws ServiceException {
    final AuthorizationContext authorizationContext = _authorizationContextProvider
            .getAuthorizationContextForCurrentUser();
    // Unlike saveWikiVersion, the right is checked before the text is scanned.
    authorizationContext.check(id, StaticAction.WIKI_SAVE);
    final CleanResults cleanResults;
    try {
      cleanResults = _antiSamyService.scan(text);
    } catch (final ScanException e) {
      LOG.error("", e);
      throw new ServiceException(e);
    } catch (final PolicyException e) {
      LOG.error("", e);
      throw new ServiceException(e);
    }
    // The backup gets the cleaned HTML and the current user as author.
    _wikiEditorService.saveWikiBackup(new DBWikiBackup(id, cleanResults.getCleanHTML(), authorizationContext.getUserId()));
  }

  /**
   * @see WikiEditorRemoteService#getWikiBackup(de.braretix.onx.wikieditor.shared.model.WikiEditorId)
   */
  @Override
  public DBWikiBackup getWikiBackup(final WikiEditorId id) throws ServiceException {
    // The backup is found by an id derived from the editor id.
    final DBWikiBackup wikiBackup = _wikiEditorService.getDBWikiBackupById(id.toWikiBackupId());
    // A missing backup returns null before any context is fetched or any right checked.
    if (wikiBackup == null) {
      return null;
    } else {
      final AuthorizationContext authorizationContext = _authorizationContextProvider
              .getAuthorizationContextForCurrentUser();
      // The check needs the loaded backup record, so it can only run after the lookup.
      authorizationContext.check(new WikiBackupItem(wikiBackup), StaticAction.WIKI_READ_BACKUP);
      return wikiBackup;
    }
  }

  /**
   * @see WikiEditorRemoteService#deleteWikiBackup(de.braretix.onx.wikieditor.shared.model.WikiEditorId)
   */
  @Override
  public void deleteWikiBackup(final WikiEditorId id) throws ServiceException {
    final DBWikiBackup wikiBackup = _wikiEditorService.getDBWikiBackupById(id.toWikiBackupId());
    // Deleting a backup that does not exist does nothing and raises no error.
    if (wikiBackup != null) {
      final AuthorizationContext authorizationContext = _authorizationContextProvider
              .getAuthorizationContextForCurrentUser();
      authorizationContext.check(new WikiBackupItem(wikiBackup), StaticAction.WIKI_DELETE);
      // The delete uses the derived backup id again, not the loaded record.
      _wikiEditorService.deleteWikiBackup(id.toWikiBackupId());
    }
  }

  /**
   * @see WikiEditorRemoteService#getWikiBackupTeaser(de.braretix.onx.wikieditor.shared.model.WikiEditorId)
   */
  @Override
  public WikiBackupTeaser getWikiBackupTeaser(final WikiEditorId id) throws ServiceException {
    final DBWikiBackup wikiBackup = _wikiEditorService.getDBWikiBackupById(id.toWikiBackupId());
    if (wikiBackup == null) {
      return null;
    } else {
      final AuthorizationContext authorizationContext = _authorizationContextProvider
              .getAuthorizationContextForCurrentUser();

      // This needs WIKI_READ_BACKUP_TEASER, a separate right from WIKI_READ_BACKUP, so a user may
      // see who made a backup without seeing its text.
      authorizationContext.check(new WikiBackupItem(wikiBackup), StaticAction.WIKI_READ_BACKUP_TEASER);

      // The author's teaser is loaded with the same context, so what it shows follows the caller's
      // rights.
      final PersonTeaserModel author = _profileTeaserService
              .getPersonTeaserById(wikiBackup.getAuthorId(), authorizationContext);
      // Only the author and the creation date leave the server; the backup text does not.
      return new WikiBackupTeaser(author, wikiBackup.getCreateDate());
    }
  }

  /**
   * @see WikiEditorRemoteService#getWikiVersionBadges(de.braretix.onx.wikieditor.shared.model.WikiEditorId, int, int)
   */
  @Override
  public ListAndCount<WikiVersionBadge> getWikiVersionBadges(final WikiEditorId id, final int offset, final int limit)
          throws ServiceException {
    final AuthorizationContext authorizationContext = _authorizationContextProvider
            .getAuthorizationContextForCurrentUser();
    authorizationContext.check(id, StaticAction.WIKI_READ_VERSIONS);

    // The context is passed on as well, so the service can shape each badge for the caller. offset
    // and limit are passed on unchanged.
    return _wikiEditorService.getWikiVersionBadges(id, offset, limit, authorizationContext);
  }

  /**
   * @see WikiEditorRemoteService#getWikiVersion(de.braretix.onx.wikieditor.shared.model.WikiVersionId)
   */
  @Override
  public WikiVersion getWikiVersion(final WikiVersionId id) throws ServiceException {
    // The version is loaded before the check because the right is tested on the version item
    // itself, not on its editor.
    final DBWikiVersion dbWikiVersion = InvalidIdServiceException.check(_wikiEditorService.getDBWikiVersionById(id));
    final AuthorizationContext authorizationContext = _authorizationContextProvider
            .getAuthorizationContextForCurrentUser();
    authorizationContext.check(new WikiVersionItem(dbWikiVersion), StaticAction.WIKI_READ_VERSIONS);
    // Conversion to the client model also gets the context.
    return _wikiEditorService.dbToWikiVersion(dbWikiVersion, authorizationContext);
  }

  /**
   * @see WikiEditorRemoteService#getCurrentWikiVersion(de.braretix.onx.wikieditor.shared.model.WikiEditorId)
   */
  @Override
  public WikiVersion getCurrentWikiVersion(final WikiEditorId id) throws ServiceException {
    // An editor without a saved version gives version 0 with an empty text, never null. That version
    // has no id of its own, so the read right is checked on the editor, whose rights its versions share.
    final DBWikiVersion wikiVersion = _wikiEditorService.getCurrentDBWikiVersion(id);

    final AuthorizationContext authorizationContext = _authorizationContextProvider
            .getAuthorizationContextForCurrentUser();

    // Needs only WIKI_READ, whereas reading a version by its id needs WIKI_READ_VERSIONS.
    authorizationContext.check(id, StaticAction.WIKI_READ);

    return _wikiEditorService.dbToWikiVersion(wikiVersion, authorizationContext);
  }

  /**
   * @see WikiEditorRemoteService#getWikiVersionDiff(de.braretix.onx.wikieditor.shared.model.WikiVersionId, de.braretix.onx.wikieditor.shared.model.WikiVersionId)
   */
  @Override
  public String getWikiVersionDiff(final WikiVersionId oldId, final WikiVersionId newId) throws ServiceException {
    // Both versions are loaded in one call. If oldId equals newId, the set holds one id, both
    // lookups return the same record, and the diff compares a text with itself.
    final Map<WikiVersionId, DBWikiVersion> versions = _wikiEditorService.getDBWikiVersionsById(ImmutableSet
            .of(oldId, newId));
    final DBWikiVersion oldVersion = InvalidIdServiceException.check(versions.get(oldId));
    final DBWikiVersion newVersion = InvalidIdServiceException.check(versions.get(newId));

    // This test lets one right check on the old version's editor cover both versions. Two versions
    // from different editors are refused before any context is fetched.
    if (!oldVersion.getWikiEditorId().equals(newVersion.getWikiEditorId())) {
      throw new PermissionDeniedException("both versions have to be in the same editor");
    }

    final AuthorizationContext authorizationContext = _authorizationContextProvider
            .getAuthorizationContextForCurrentUser();
    // The right is checked on the editor id, not on the version items as in getWikiVersion.
    authorizationContext.check(oldVersion.getWikiEditorId(), StaticAction.WIKI_READ_VERSIONS);

    try {
      // Both texts are compared as HTML. Errors from the diff are wrapped in ServiceException but,
      // unlike scan failures, are not logged.
      return HtmlDiffUtil.htmlDiff(oldVersion.getText(), newVersion.getText());
    } catch (final TransformerConfigurationException e) {
      throw new ServiceException(e);
    } catch (final SAXException e) {
      throw new ServiceException(e);
    } catch (final IOException e) {
      throw new ServiceException(e);
    }
  }

  /**
   * @see WikiEditorRemoteService#restoreVersion(WikiVersionId)
   */
  @Override
  public void restoreVersion(final WikiVersionId id) {

    // No right is checked here; WIKI_SAVE is checked only in insertWikiVersion, after both
    // versions are read.
    final DBWikiVersion oldVersion = InvalidIdServiceException.check(_wikiEditorService.getDBWikiVersionById(id));
    final DBWikiVersion currentVersion = _wikiEditorService.getCurrentDBWikiVersion(oldVersion.getWikiEditorId());
    // Restoring the version that is already current is refused, so a restore always changes the
    // current text.
    if (currentVersion.getId().equals(id)) {
      throw new PermissionDeniedException("You can not restore the current version");
    }

    // The old text is inserted unchanged as a new version, without another AntiSamy scan. The old
    // version number is recorded as restoredFromVersion, and a feed message is always requested.
    insertWikiVersion(oldVersion.getWikiEditorId(), oldVersion.getText(), oldVersion.getVersion(), true);
  }

  /**
   * @see WikiEditorRemoteService#getWikiEditorById(WikiEditorId)
   */
  @Override
  public WikiEditor getWikiEditorById(final WikiEditorId id) {
    final DBWikiEditor dbWikiEditor = _wikiEditorService.getDBWikiEditorById(id);
    if (dbWikiEditor == null) {
      // a missing editor yields null instead of an InvalidIdServiceException
      return null;
    }
    final AuthorizationContext authorizationContext = _authorizationContextProvider
            .getAuthorizationContextForCurrentUser();

    // The right is checked on the loaded editor record, not on the bare id.
    authorizationContext.check(new WikiEditorItem(dbWikiEditor), StaticAction.WIKI_READ);

    return _wikiEditorService.getWikiEditorById(dbWikiEditor, authorizationContext);
  }

  /**
   * Checks if the current user is allowed to edit the given wiki version.
   *
   * @param id The wiki editor ID
   * @param versionId The wiki version ID in the editor
   */
  @Override
  public WikiPreEditResult preEditCheck(final WikiEditorId id, final WikiVersionId versionId) {
    final DBWikiEditor dbWikiEditor = _wikiEditorService.getDBWikiEditorById(id);
    // Unlike getWikiEditorById, a missing editor is an error here rather than a null result.
    if (dbWikiEditor == null) {
      throw new InvalidIdServiceException();
    }

    final AuthorizationContext authorizationContext = _authorizationContextProvider
            .getAuthorizationContextForCurrentUser();
    // Editing needs WIKI_SAVE on the editor. The service is only asked about the version once this
    // check passes.
    authorizationContext.check(new WikiEditorItem(dbWikiEditor), StaticAction.WIKI_SAVE);
    try {
      return _wikiEditorService.preEditCheck(id, versionId, authorizationContext);
    } catch (final InvalidIDException e) {
      // Here the business message is kept, whereas insertWikiVersion drops it.
      throw new InvalidIdServiceException(e.getMessage());
    }
  }
}
