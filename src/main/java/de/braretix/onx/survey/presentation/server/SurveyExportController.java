/*
 * Handles HTTP GET requests that export one survey's results as CSV text sent as a file download.
 * The response headers are built once in the constructor, wrapped read-only and reused for every
 * response. Each request builds a SurveyId from the numeric id parameter and gets an authorization
 * context from the current request. It then returns the CSV string from the export service with
 * status OK.
 */
package de.braretix.onx.survey.presentation.server;

import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.survey.business.SurveyExportService;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.toolbox.http.ContentDispositionUtil;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@ParametersAreNonnullByDefault
public class SurveyExportController {

    private final SurveyExportService _surveyExportService;

    private final SessionAuthorizationContextProvider _authorizationContextProvider;

    /**
     * One header instance shared by all requests; it only carries the attachment disposition for
     * the fixed download file name.
     */
    private final HttpHeaders _headers;

    @Autowired
    public SurveyExportController(final SurveyExportService surveyExportService,
            final SessionAuthorizationContextProvider authorizationContextProvider) {
        _surveyExportService = surveyExportService;
        _authorizationContextProvider = authorizationContextProvider;
        // The read-only wrapper keeps the shared headers from being changed by any request while
        // they are reused.
        _headers = HttpHeaders.readOnlyHttpHeaders(getHeader());
    }

    @Nonnull
    private HttpHeaders getHeader() {
        final HttpHeaders headers = new HttpHeaders();
        // The file name is fixed, so every export downloads under the same name whatever survey id
        // was requested.
        ContentDispositionUtil.setContentDispositionAttachment(headers::set, "surveys_results.csv");
        return headers;
    }

    /**
     * The id request parameter is required by default in Spring; it is bound to a Long and wrapped
     * in SurveyId.
     */
    @RequestMapping(value = "/export/survey", method = RequestMethod.GET, produces = "text/comma-separated-values; charset=utf-8")
    @Nonnull
    public ResponseEntity<String> get(@RequestParam("id") final Long surveyLongId, final HttpServletRequest request)
            throws IOException {
        // The context comes from the passed servlet request. Exceptions from the service,
        // including the declared IOException, leave the handler instead of producing this OK
        // response.
        return new ResponseEntity<>(
                _surveyExportService.createSurveyResultCSV(new SurveyId(surveyLongId),
                        _authorizationContextProvider.getAuthorizationContextForCurrentUser(request)), _headers,
                HttpStatus.OK);
    }
}
