/*
 * Serves one entity as an iCalendar download at /resource/icsexport.ics. The handler reads the
 * numeric id parameter and loads the entity under the current user's authorization context. It
 * then checks that the entity's type is activated with a duration option other than OFF, checks
 * visibility, and has the calendar feed service render the ICS text. Failures become HTTP errors:
 * bad or unknown ids and null pointers give 404, while permission, login and visibility problems
 * give 403. Successful output is written straight to the response.
 */
package de.braretix.onx.container.export.servlet;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.calendar.business.CalendarFeedService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.container.business.EntityDetailsService;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityDetailsNotVisibleException;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityId;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.io.PrintWriter;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.gwtwidgets.server.spring.ServletUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller("icsExportServlet")
@ParametersAreNonnullByDefault
public class IcsExportServlet {
    private static final Logger LOG = LoggerFactory.getLogger(IcsExportServlet.class);

    private final EntityDetailsService _entityDetailsService;
    private final SessionAuthorizationContextProvider _authorizationContextProvider;
    private final EntityConfigService _entityConfig;
    private final CalendarFeedService _calendarFeedService;

    @Autowired
    public IcsExportServlet(final EntityDetailsService entityDetailsService,
        final SessionAuthorizationContextProvider authorizationContextProvider,
        final EntityConfigService entityConfig,
        final CalendarFeedService calendarFeedService) {
        _entityDetailsService = entityDetailsService;
        _authorizationContextProvider = authorizationContextProvider;
        _entityConfig = entityConfig;
        _calendarFeedService = calendarFeedService;
    }

    @RequestMapping("/resource/icsexport.ics")
    @CheckForNull
    @SuppressFBWarnings(value = "DCN_NULLPOINTER_EXCEPTION", justification = "its wanted here")
    public ModelAndView handleRequest(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        ServletUtils.setResponse(response);

        final String ics;
        // This call sits outside the try block, so any exception it throws is not turned into a
        // 404 or 403 and escapes the handler.
        final AuthorizationContext authCtx = _authorizationContextProvider.getAuthorizationContextForCurrentUser(request);
        try {
            final String tmp = request.getParameter("id");
            // A missing id parameter leaves tmp null, and parseLong throws NumberFormatException
            // for it just as for "12x" or a value beyond the long range; all of these end in 404.
            final EntityId id = new EntityId(Long.parseLong(tmp));
            final EntityDetails entity = _entityDetailsService.getDetailsById(id, authCtx);
            // The type checks run before the visibility check, so an entity of a deactivated type,
            // or with duration OFF, yields 404 even when it is also hidden.
            if (!_entityConfig.entityTypeActivated(entity.getType())
                || _entityConfig.getDurationTimeOption(entity.getType()) == EntityDurationTimeOption.OFF) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return null;
            }
            if (!entity.isVisible()) {
                response.sendError(HttpServletResponse.SC_FORBIDDEN);
                return null;
            }
            // The feed is built for a one-element list and for the user id taken from the same
            // authorization context used to load the entity.
            ics = _calendarFeedService.createICS(authCtx.getUserId(), ImmutableList.of(entity));
        }
        catch (final NumberFormatException | InvalidIdServiceException e) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return null;
        }
        catch (final NullPointerException e) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            LOG.error("Null Pointer Exception during ICS Export", e);
            return null;
        }
        catch (final PermissionDeniedException | NotLoggedInException | EntityDetailsNotVisibleException e) {
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
            return null;
        }

        // Content type and encoding must be set before getWriter, because the writer's charset is
        // fixed when it is obtained.
        response.setContentType("text/calendar");
        response.setCharacterEncoding(Charsets.UTF_8.name());
        final PrintWriter out = response.getWriter();
        out.print(ics);
        out.close();
        // Returning null tells Spring MVC the response is already complete, so no view is
        // resolved.
        return null;
    }
}
