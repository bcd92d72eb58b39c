/*
 * Serves a user's calendar as a downloadable .ics file on GET /ical, with the feed token passed in
 * the "cal" parameter. The token goes to CalendarFeedService, and the returned text is written
 * UTF-8 encoded as an attachment named "<token>.ics". A PermissionDeniedException from the service
 * becomes 403. An IOException is logged and becomes 500, both through sendError.
 */
package de.braretix.onx.calendar.presentation.server.impl;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.base.Charsets;

import de.braretix.onx.calendar.business.CalendarFeedService;
import de.braretix.toolbox.http.ContentDispositionUtil;

import java.io.IOException;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@ParametersAreNonnullByDefault
public class CalendarFeedController {

	private static final Logger LOG = LoggerFactory
			.getLogger(CalendarFeedController.class);

	private final CalendarFeedService _calendarFeedService;

	@Autowired
	public CalendarFeedController(final CalendarFeedService calendarFeedService) {
		_calendarFeedService = calendarFeedService;
	}

	@RequestMapping(value = "/ical", method = RequestMethod.GET)
	@ResponseBody
	public void getICS(final HttpServletResponse response,
			@RequestParam("cal") final String token) {
		try {
			// The feed is fetched before any header or body is written, so a denied token leaves
			// the response untouched when 403 is sent.
			final String ics = _calendarFeedService.getICS(token);
			response.setContentType("application/octet-stream");
			// The header is set through a setter callback, so the utility never needs the response
			// object itself.
			ContentDispositionUtil.setContentDispositionAttachment(
					response::setHeader, token + ".ics");
			IOUtils.write(ics, response.getOutputStream(), Charsets.UTF_8);
		} catch (final PermissionDeniedException e) {
			sendError(response, 403);
		} catch (final IOException e) {
			LOG.error(e.getMessage(), e);
			sendError(response, 500);
		}
	}

	/**
	 * Swallows and logs its own IOException, so a failing error path never escapes the handler.
	 */
	private void sendError(final HttpServletResponse response, final int code) {
		try {
			response.sendError(code);
		} catch (final IOException ex) {
			LOG.error(ex.getMessage(), ex);
		}
	}

}
