/*
 * Serves three HTTP endpoints for the CSV person import: upload files and run a person import,
 * download the current import file, and download the CSV of generated accounts. Each endpoint
 * first builds the caller's authorization context and an ImportMessages proxy in the caller's
 * locale, then checks the external-person import permission and the optional beans it depends on.
 * Every refusal is written through sendImportError as a JSON body with status 400 and ends the
 * request. A successful upload merges the statistics of all files, mails them to the user and
 * answers with a JSON summary.
 */
package de.braretix.onx.migration.presentation.server.impl;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;
import com.google.common.base.Joiner;

import de.braretix.common.clock.Clock;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.server.util.FileUtils;
import de.braretix.onx.mail.business.ImportResultMailService;
import de.braretix.onx.migration.business.CSVExportGeneratedAccountsImportPostProcessorConfiguration;
import de.braretix.onx.migration.business.CSVImportDataProvider;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.shared.i18n.ImportMessages;
import de.braretix.onx.migration.shared.model.ImportResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.function.BiConsumer;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.universalchardet.UniversalDetector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.io.AbstractResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

@Controller
@ParametersAreNonnullByDefault
public class CSVImportUploadController {

	private static final Logger LOG = LoggerFactory.getLogger(CSVImportUploadController.class);

	/**
	 * Compared case-sensitively with the upload's extension, so "people.CSV" is rejected while
	 * "people.csv" passes.
	 */
	private static final String CSV_EXTENSION = "csv";

	@Autowired
	private SessionAuthorizationContextProvider _sessionAuthorizationContextProvider;

	/**
	 * Optional bean; when absent the upload and the import-file download answer with a
	 * not-configured error instead of startup failing.
	 */
	@Qualifier("csvPersonImportDataProvider")
	@Autowired(required = false)
	private CSVImportDataProvider _csvImportDataProvider;

	/**
	 * Optional bean; only the upload path needs it and it checks both presence and isEnabled.
	 */
	@Autowired(required = false)
	@Qualifier("personImportService")
	private PersonImportService _personImportService;

	@Autowired
	private Clock _clock;

	@Autowired
	private I18nService _i18nService;

	/**
	 * Optional bean used only by the generated-accounts download.
	 */
	@Autowired(required = false)
	private CSVExportGeneratedAccountsImportPostProcessorConfiguration _csvGeneratedAccountsConfiguration;

	@Autowired
	private ImportResultMailService _mailService;

	/**
	 * Constructor used by Spring, do not use
	 */
	@Deprecated
	public CSVImportUploadController() {
	}

	/**
	 * Nullable parameters mirror the optional beans: passing null gives the same not-configured
	 * errors as a missing bean.
	 */
	public CSVImportUploadController(
			@Nullable final CSVImportDataProvider csvImportDataProvider,
			@Nullable final CSVExportGeneratedAccountsImportPostProcessorConfiguration csvGeneratedAccountsConfiguration,
			@Nullable final PersonImportService personImportService,
			final SessionAuthorizationContextProvider sessionAuthorizationContextProvider, final Clock clock,
			final I18nService i18nService, final ImportResultMailService mailService) {
		_csvImportDataProvider = csvImportDataProvider;
		_csvGeneratedAccountsConfiguration = csvGeneratedAccountsConfiguration;
		_sessionAuthorizationContextProvider = sessionAuthorizationContextProvider;
		_personImportService = personImportService;
		_clock = clock;
		_i18nService = i18nService;
		_mailService = mailService;
	}

	@RequestMapping(value = "/import/csv-upload", method = RequestMethod.POST)
	public void uploadCSV(final MultipartHttpServletRequest request, final HttpServletResponse response) {
		// Fetched first because both the message locale and the permission check depend on it.
		final AuthorizationContext authorizationContext = _sessionAuthorizationContextProvider
				.getAuthorizationContextForCurrentUser(request);
		final ImportMessages translations = _i18nService.createProxy(ImportMessages.class,
				authorizationContext.getLocale());
		// The permission check runs before the configuration checks, so a caller without the right
		// gets the permission error even when nothing is configured.
		if (!authorizationContext.may(StaticAction.ADMIN_IMPORT_EXTERNAL_PERSONS)) {
			sendImportError(response, translations.noPermissionToUploadImportFile());
			return;
		}
		if (!importConfigurationValid(response, translations)) {
			return;
		}
		// Running total started at the current clock time; each imported file's statistics are
		// merged into it.
		ImportStatistics statistics = new ImportStatistics(_clock.now());
		// With no files in the request the loop is skipped, and an empty total is still mailed and
		// returned with status ok.
		final Iterator<String> fileNames = request.getFileNames();
		while (fileNames.hasNext()) {
			try {
				final MultipartFile multipart = request.getFile(fileNames.next());
				// A null result means this file was rejected and an error was already written, so
				// the request ends here.
				final ImportStatistics impStat = handleFileUploadAndImport(response, translations, multipart);
				if (impStat == null) {
					return;
				}
				// The value returned by merge becomes the new total. Files are imported one by
				// one, so if the second file is rejected the first stays imported, yet no mail or
				// summary is sent.
				statistics = statistics.merge(impStat);
			} catch (final IOException e) {
				LOG.error(e.getMessage(), e);
				sendImportError(response, translations.couldNotSaveFile());
				return;
			}
		}
		// Reached only when every file was accepted and imported.
		_mailService.sendImportResult(authorizationContext.getUserId(), statistics);
		final var importResult = statistics.toImportResult();
		try {
			final JSONObject jsonObject = new JSONObject();
			jsonObject.put("status", "ok");
			jsonObject.put("importResult", importResultToJson(importResult));
			sendMessage(response, jsonObject.toString(), HttpServletResponse.SC_OK);
		} catch (final JSONException e) {
			LOG.error(e.getMessage(), e);
			sendImportError(response, e.getMessage());
		}
	}

	/**
	 * Writes the matching error and returns false on the first missing piece; the caller must then
	 * stop without writing anything else. isEnabled is asked only after the null check.
	 */
	private boolean importConfigurationValid(final HttpServletResponse response, final ImportMessages translations) {
		if (_csvImportDataProvider == null) {
			sendImportError(response, translations.csvDataProviderNotConfigured());
			return false;
		}
		if (_personImportService == null) {
			sendImportError(response, translations.personImportServiceNotConfigured());
			return false;
		}
		if (!_personImportService.isEnabled()) {
			sendImportError(response, translations.personImportServiceNotEnabled());
			return false;
		}
		return true;
	}

	/**
	 * Copies the counts and import lists key by key; dates are written as their getTime values,
	 * and the endDate key is left out entirely when the result has none.
	 */
	@Nonnull
	private JSONObject importResultToJson(final ImportResult importResult) throws JSONException {
		final JSONObject jsonObject = new JSONObject();
		jsonObject.put("processedCount", importResult.getProcessedCount());
		jsonObject.put("insertedCount", importResult.getInsertedCount());
		jsonObject.put("updatedCount", importResult.getUpdatedCount());
		jsonObject.put("failedCount", importResult.getFailedCount());
		jsonObject.put("skippedCount", importResult.getSkippedCount());
		jsonObject.put("startDate", importResult.getStartDate().getTime());
		jsonObject.put("failedImports", importResult.getFailedImports());
		jsonObject.put("successfulImports", importResult.getSuccessfulImports());
		final DateWithoutTimezone endDate = importResult.getEndDate();
		if (endDate != null) {
			jsonObject.put("endDate", endDate.getTime());
		}
		return jsonObject;
	}

	/**
	 * Returns the file's import statistics, or null after writing an error when the file is
	 * rejected or the import fails.
	 */
	@CheckForNull
	private ImportStatistics handleFileUploadAndImport(
			final HttpServletResponse response, final ImportMessages translations, final MultipartFile multipart)
			throws IOException {
		final String errorMessage = checkFile(multipart, translations);
		if (errorMessage != null) {
			sendImportError(response, errorMessage);
			return null;
		}
		// Every upload goes to the one path from getCsvFilename, and importPersons takes no
		// argument, so each file must be in place before its own import starts; this is why files
		// are imported one at a time.
		final String fileName = _csvImportDataProvider.getCsvFilename();
		FileUtils.moveMultipartFile(multipart, new File(fileName), false, _clock);
		try {
			return _personImportService.importPersons();
		} catch (final ImportException e) {
			LOG.error(e.getMessage(), e);
			sendImportError(response, e.getMessage());
			return null;
		}
	}

	/**
	 * Sends the current import file back as an attachment, or null after writing an error. Only
	 * the data provider is needed here, not the import service.
	 */
	@RequestMapping(value = "/import/csv-download", method = RequestMethod.GET, produces = "application/octet-stream")
	@ResponseBody
	@CheckForNull
	public FileSystemResource downloadCSV(final HttpServletRequest request, final HttpServletResponse response) {
		final AuthorizationContext authorizationContext = _sessionAuthorizationContextProvider
				.getAuthorizationContextForCurrentUser(request);
		final ImportMessages translations = _i18nService.createProxy(ImportMessages.class,
				authorizationContext.getLocale());
		if (!authorizationContext.may(StaticAction.ADMIN_IMPORT_EXTERNAL_PERSONS)) {
			sendImportError(response, translations.noPermissionToDownloadImportFile());
			return null;
		}
		if (_csvImportDataProvider == null) {
			sendImportError(response, translations.csvDataProviderNotConfigured());
			return null;
		}
		final String fileName = _csvImportDataProvider.getCsvFilename();
		final FileSystemResource res = new FileSystemResource(fileName);
		// An upload must have happened first; otherwise the caller gets the no-uploaded-file
		// error.
		if (!res.exists()) {
			sendImportError(response, translations.noUploadedFile());
			return null;
		}
		// The header is set before Spring writes the resource body; getFilename gives only the
		// last path segment.
		setContentDispositionAttachment(response::setHeader, res.getFilename());
		return res;
	}

	/**
	 * Sends the generated-accounts CSV, or null after writing an error; the attachment header
	 * carries the configured file name whether or not that file exists yet.
	 */
	@RequestMapping(value = "/import/csv-accounts-download", method = RequestMethod.GET, produces = "application/octet-stream")
	@ResponseBody
	@CheckForNull
	public Resource downloadCreatedAccountsCSV(final HttpServletRequest request, final HttpServletResponse response) {
		final AuthorizationCheckContextWithUserId authCtx = _sessionAuthorizationContextProvider
				.getAuthorizationContextForCurrentUser(request);
		final ImportMessages translations = _i18nService.createProxy(ImportMessages.class,
				authCtx.getLocale());
		if (!authCtx.may(StaticAction.ADMIN_IMPORT_EXTERNAL_PERSONS)) {
			sendImportError(response, translations.noPermissionToDownloadAccountExportFile());
			return null;
		}
		if (_csvGeneratedAccountsConfiguration == null) {
			sendImportError(response, translations.csvAccountExportNotConfigured());
			return null;
		}

		final Resource res = new FileSystemResource(_csvGeneratedAccountsConfiguration.getOutputFilename());
		setContentDispositionAttachment(response::setHeader, res.getFilename());
		// without an output file yet, deliver only the header line
		return res.exists() ? res : new AbstractResource() {

			// Delegates to the real file resource so that the description and the download name
			// match the missing file.
			@Override
			public String getDescription() {
				return res.getDescription();
			}

			@Override
			public String getFilename() {
				return res.getFilename();
			}

			@Override
			public InputStream getInputStream() {
				// Builds a new stream on each call from the current column names, joined by ';' in
				// UTF-8 with no line end, for example "id;given;surname;email;password;date".
				return new ByteArrayInputStream(
						Joiner.on(';').join(
								_csvGeneratedAccountsConfiguration.getIdColumnName(),
								_csvGeneratedAccountsConfiguration.getGivenNameColumnName(),
								_csvGeneratedAccountsConfiguration.getSurnameColumnName(),
								_csvGeneratedAccountsConfiguration.getEmailColumnName(),
								_csvGeneratedAccountsConfiguration.getPasswordColumnName(),
								_csvGeneratedAccountsConfiguration.getDateColumnName()).getBytes(Charsets.UTF_8));
			}
		};
	}

	/**
	 * Treats an undetected charset as acceptable; otherwise the detected name must be a charset
	 * this JVM supports, so a detected non-UTF-8 charset also passes.
	 */
	@VisibleForTesting
	static boolean isCharsetSupported(final MultipartFile multipart) throws IOException {
		final String s = UniversalDetector.detectCharset(multipart.getInputStream());
		if (s == null) {
			return true;
		}
		return Charset.isSupported(s);
	}

	/**
	 * Returns the first translated error or null. The extension is tested first, so for
	 * "people.txt" the charset is never examined.
	 */
	@CheckForNull
	private String checkFile(final MultipartFile multipart, final ImportMessages translations) throws IOException {
		if (!FilenameUtils.getExtension(multipart.getOriginalFilename()).equals(CSV_EXTENSION)) {
			return translations.fileMustBeCSV();
		}
		if (!isCharsetSupported(multipart)) {
			return translations.fileMustBeUTF8Encoded();
		}
		return null;
	}

	/**
	 * Always answers with status 400; if the JSON cannot be built, the error is only logged and
	 * nothing is written.
	 */
	private static void sendImportError(final HttpServletResponse response, final String errorMessage) {
		try {
			final JSONObject jsonObject = new JSONObject();
			jsonObject.put("status", "error");
			jsonObject.put("error", errorMessage);
			sendMessage(response, jsonObject.toString(), HttpServletResponse.SC_BAD_REQUEST);
		} catch (final JSONException e) {
			LOG.error(e.getMessage(), e);
		}
	}

	/**
	 * Status and content type are set before the body is written, because they cannot change once
	 * the response is committed. Closing the writer in finally ends the response, so each request
	 * path may call this only once.
	 */
	private static void sendMessage(final HttpServletResponse response, final String message, final int responseCode) {
		response.setStatus(responseCode);
		response.setContentType("text/html; charset=utf-8");
		try {
			response.getWriter().write(message);
		} catch (final IOException e) {
			LOG.error(e.getMessage(), e);
		} finally {
			try {
				IOUtils.closeQuietly(response.getWriter());
			} catch (final IOException e) {
				LOG.error(e.getMessage(), e);
			}
		}
	}

	private static void setContentDispositionAttachment(
			final BiConsumer<String, String> setHeader, final String fileName) {
		// URLEncoder turns spaces into "+", which filename* does not accept, so "my file.csv"
		// becomes "my%20file.csv"; a literal "+" is already encoded as "%2B" and is not affected.
		final String name = URLEncoder.encode(fileName, Charsets.UTF_8).replace("+", "%20");
		// see RFC 5987
		setHeader.accept("Content-Disposition", "attachment; filename*=UTF-8''" + name);
	}
}
