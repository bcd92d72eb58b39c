/*
 * Server side of the import RPC. Each method checks a permission on the current user's
 * authorization context, makes sure its optional service bean exists, runs it, and logs any
 * ImportException to the IMPORTLOG logger before rethrowing it as ImportFailedException with the
 * same message. Person and user group imports require the external-person import right, while
 * entity import, entity removal and membership import require system administration. Only the
 * person import uses translated messages and mails its statistics; the other methods use fixed
 * English messages.
 */
package de.braretix.onx.migration.presentation.server.impl;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.mail.business.ImportResultMailService;
import de.braretix.onx.migration.business.EntityImportService;
import de.braretix.onx.migration.business.EntityRemovalService;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.MembershipImportService;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.UserGroupImportService;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.presentation.shared.ImportController;
import de.braretix.onx.migration.presentation.shared.model.ImportFailedException;
import de.braretix.onx.migration.shared.i18n.ImportMessages;
import de.braretix.onx.migration.shared.model.ImportResult;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class ImportControllerImpl implements ImportController {

	/**
	 * A logger named "IMPORTLOG" rather than after the class, so the logging setup can address all
	 * import failures under that one name.
	 */
	private static final Logger IMPORT_LOG = LoggerFactory.getLogger("IMPORTLOG");

	@Autowired
	private SessionAuthorizationContextProvider _authorizationContextProvider;

	/**
	 * Each of these services is optional; checkServiceConfigured turns a missing bean into an
	 * ImportFailedException for the calling method.
	 */
	@Autowired(required = false)
	@Qualifier("personImportService")
	private PersonImportService _personImportService;

	@Autowired(required = false)
	@Qualifier("entityImportService")
	private EntityImportService _entityImportService;

	@Autowired(required = false)
	@Qualifier("entityRemovalService")
	private EntityRemovalService _entityRemovalService;

	@Autowired(required = false)
	@Qualifier("membershipImportService")
	private MembershipImportService _membershipImportService;

	@Autowired
	private I18nService _i18nService;

	@Autowired
	private ImportResultMailService _mailService;

	@Autowired(required = false)
	private UserGroupImportService _userGroupImportService;

	/**
	 * The user id and locale come from the same context that was checked. The result is mailed
	 * only when the import succeeds; on ImportException nothing is mailed.
	 */
	@Override
	public ImportResult importExternalPersons() throws ImportFailedException {
		final AuthorizationCheckContextWithUserId auth = _authorizationContextProvider
				.getAuthorizationContextForCurrentUser();
		auth.check(StaticAction.ADMIN_IMPORT_EXTERNAL_PERSONS);

		final ImportMessages translations = _i18nService.createProxy(
				ImportMessages.class, auth.getLocale());
		checkServiceConfigured(_personImportService, translations.personImportServiceNotConfigured());
		// Safe to dereference only because checkServiceConfigured has already thrown if the
		// service was missing.
		if (!_personImportService.isEnabled()) {
			throw new ImportFailedException(translations.personImportServiceNotEnabled());
		}

		try {
			final ImportStatistics statistics = _personImportService.importPersons();
			final ImportResult result = statistics.toImportResult();
			_mailService.sendImportResult(auth.getUserId(), statistics);
			return result;
		} catch (final ImportException e) {
			IMPORT_LOG.error("Import of persons failed", e);
			throw new ImportFailedException(e.getMessage());
		}
	}

	@Override
	public ImportResult importExternalEntities() throws ImportFailedException {
		_authorizationContextProvider.getAuthorizationContextForCurrentUser().check(
				StaticAction.ADMIN_SYSTEM_ADMINISTRATION);
		checkServiceConfigured(_entityImportService, "No entity import configured");
		try {
			final ImportStatistics statistics = _entityImportService.importEntities();
			// importEntities may return null here, and then this method returns null instead of a
			// result.
			return statistics != null ? statistics.toImportResult() : null;
		} catch (final ImportException e) {
			IMPORT_LOG.error("Import of entites failed", e);
			throw new ImportFailedException(e.getMessage());
		}
	}

	@Override
	public void removeObsoleteEntities() throws ImportFailedException {
		_authorizationContextProvider.getAuthorizationContextForCurrentUser().check(
				StaticAction.ADMIN_SYSTEM_ADMINISTRATION);
		checkServiceConfigured(_entityRemovalService, "No entity removal service configured");
		try {
			_entityRemovalService.removeEntities();
		} catch (final ImportException e) {
			IMPORT_LOG.error("Removal of obsolete entities failed", e);
			throw new ImportFailedException(e.getMessage());
		}
	}

	@Override
	public void importExternalMemberships() throws ImportFailedException {
		_authorizationContextProvider.getAuthorizationContextForCurrentUser().check(
				StaticAction.ADMIN_SYSTEM_ADMINISTRATION);
		checkServiceConfigured(_membershipImportService, "No membership import configured");
		try {
			_membershipImportService.importMemberships();
		} catch (final ImportException e) {
			IMPORT_LOG.error("Import of memberships failed", e);
			throw new ImportFailedException(e.getMessage());
		}
	}

	@Override
	public ImportResult importExternalUserGroups() throws ImportFailedException {
		_authorizationContextProvider.getAuthorizationContextForCurrentUser()
				.check(StaticAction.ADMIN_IMPORT_EXTERNAL_PERSONS);
		checkServiceConfigured(_userGroupImportService, "No user group import configured");
		try {
			// Converts the returned statistics directly; unlike the person import, nothing is
			// mailed.
			return _userGroupImportService.importUserGroups().toImportResult();
		} catch (final ImportException e) {
			IMPORT_LOG.error("Import of user groups failed", e);
			throw new ImportFailedException(e.getMessage());
		}
	}

	/**
	 * Throws with the given message when the service is null; every caller dereferences its
	 * service right after, relying on this check.
	 */
	private static void checkServiceConfigured(@Nullable final Object service, @Nonnull final String errorMessage)
			throws ImportFailedException {
		if (service == null) {
			throw new ImportFailedException(errorMessage);
		}
	}
}
