/*
 * Serves three GET endpoints that download CSV exports: platform members, members of the entity
 * named by the entityId request parameter, and a new-entity export. Each handler resolves the
 * caller's authorization context from the request, gets the CSV text from CSVExportService, builds
 * a timestamped filename and passes both to exportCSV, which writes the headers and a UTF-8 byte
 * order mark before the data. Runtime exceptions go to handleExportError, which sends 404 for
 * NotLoggedInException, 403 for PermissionDeniedException, and a logged 500 for anything else.
 */
package de.braretix.onx.export.csv;

import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.server.util.StringUtil;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.export.csv.server.CSVExportService;
import de.braretix.toolbox.http.ContentDispositionUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@ParametersAreNonnullByDefault
public class CSVExportController {

  /**
   * Byte order mark written ahead of the data so readers of the file can detect UTF-8.
   */
  public static final String UTF_8_BOM = "\uFEFF";

  /**
   * Day, month, two-digit year, then hour and minute with no seconds, so two exports made in the
   * same minute get the same name.
   */
  public static final String FILENAME_DATETIME_FORMAT = "dd.MM.yy_HH.mm";

  public static final String CSV_CONTENT_TYPE = "text/comma-separated-values; charset=utf-8";

  private static final Logger LOGGER = LoggerFactory.getLogger(CSVExportController.class);

  private final SessionAuthorizationContextProvider _authorizationContextProvider;

  private final CSVExportService _csvExportService;

  private final EntityService _entityService;

  @Autowired
  public CSVExportController(
      final SessionAuthorizationContextProvider authorizationContextProvider,
      final CSVExportService csvExportService,
      final EntityService entityService) {
    _authorizationContextProvider = authorizationContextProvider;
    _csvExportService = csvExportService;
    _entityService = entityService;
  }

  @Nonnull
  protected static String getDateTimeFilename() {
    return new SimpleDateFormat(FILENAME_DATETIME_FORMAT).format(new Date());
  }

  @RequestMapping(value = "/export/platformMembers", method = RequestMethod.GET)
  public void exportPlatformMembersAsCSV(
      final HttpServletRequest request,
      final HttpServletResponse response) throws IOException {
    try {
      final AuthorizationContext authCtx =
          _authorizationContextProvider.getAuthorizationContextForCurrentUser(request);
      // The CSV is built before exportCSV runs, so an exception thrown here is mapped by the
      // catch below rather than in exportCSV.
      final String csvData = _csvExportService.getPlatformMembersAsCSV(authCtx);
      final String outputName = "export_platform_members_" + getDateTimeFilename() + ".csv";
      exportCSV(response, csvData, outputName);
    } catch (final RuntimeException e) {
      handleExportError(response, e);
    }
  }

  /**
   * Only RuntimeExceptions reach here; an IOException propagates from the endpoint methods to the
   * servlet container.
   */
  private void handleExportError(final HttpServletResponse response, final RuntimeException e)
      throws IOException {
    if (e instanceof NotLoggedInException) {
      response.sendError(HttpServletResponse.SC_NOT_FOUND);
    } else if (e instanceof PermissionDeniedException) {
      response.sendError(HttpServletResponse.SC_FORBIDDEN);
    } else {
      LOGGER.error("Error exporting members", e);
      response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
  }

  @RequestMapping(value = "/export/entity/members", method = RequestMethod.GET)
  public void exportEntityMembersAsCSV(
      final HttpServletRequest request,
      final HttpServletResponse response) throws IOException {
    try {
      final AuthorizationContext authCtx =
          _authorizationContextProvider.getAuthorizationContextForCurrentUser(request);
      // A missing or non-numeric entityId throws a ServiceException, which takes the logged 500
      // path.
      final EntityId entityId = getEntityId(request);
      final String csvData = _csvExportService.getEntityMembersAsCSV(entityId, authCtx);
      final String outputName =
          "export_" + getShortEntityName(entityId) + "_" + getDateTimeFilename() + ".csv";
      exportCSV(response, csvData, outputName);
    } catch (final RuntimeException e) {
      handleExportError(response, e);
    }
  }

  @Nonnull
  private String getShortEntityName(final EntityId entityId) {
    final DBEntity entity = _entityService.getByIdNotNull(entityId);
    final String longName = entity.getName();
    // Keeps at most the first 50 characters, so a 120-character name is cut to characters 0–49 and
    // a shorter name is left whole. Escaping runs after the cut, so the escaped result can be
    // longer than 50.
    final String shortName = longName.substring(0, Math.min(longName.length(), 50));
    return StringUtil.filenameEscape(shortName);
  }

  @Nonnull
  private EntityId getEntityId(final HttpServletRequest request) {
    // An absent parameter and an unparsable one such as "abc" produce different messages, "not
    // defined" and "invalid".
    final String strEntityId = request.getParameter("entityId");
    if (strEntityId == null) {
      throw new ServiceException("Parameter entityId not defined");
    }
    try {
      return new EntityId(Long.parseLong(strEntityId));
    } catch (final NumberFormatException e) {
      throw new ServiceException("Parameter entityId invalid");
    }
  }

  @RequestMapping(value = "/export/entity/newEntity", method = RequestMethod.GET)
  public void exportNewEntityAsCSV(
      final HttpServletRequest request,
      final HttpServletResponse response)
      throws IOException {
    try {
      final AuthorizationContext authCtx =
          _authorizationContextProvider.getAuthorizationContextForCurrentUser(request);
      final String csvData = _csvExportService.getNewEntityAsCSV(authCtx);
      // Only this export has no entity or member part in its name, giving
      // "entity_<timestamp>.csv".
      final String outputName = "entity_" + getDateTimeFilename() + ".csv";
      exportCSV(response, csvData, outputName);
    } catch (final RuntimeException e) {
      handleExportError(response, e);
    }
  }

  /**
   * The content type is set before getWriter so that the writer encodes with the UTF-8 charset it
   * declares. The attachment disposition makes the browser save the data under the given filename,
   * and flush pushes the BOM and data out.
   */
  private void exportCSV(
      final HttpServletResponse response,
      final String csvData,
      final String filename) throws IOException {
    try {
      response.setContentType(CSV_CONTENT_TYPE);
      ContentDispositionUtil.setContentDispositionAttachment(response::setHeader, filename);
      PrintWriter pw = response.getWriter();
      pw.append(UTF_8_BOM).append(csvData).flush();
    } catch (final RuntimeException e) {
      handleExportError(response, e);
    }
  }
}
