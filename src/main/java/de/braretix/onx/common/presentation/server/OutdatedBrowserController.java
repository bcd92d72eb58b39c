/*
 * Renders the "outdatedBrowser" view, passing the favicon URL and image type read from the
 * injected Settings on each request.
 */
package de.braretix.onx.common.presentation.server;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * Shows the outdated browser site.
 */
@Controller
@ParametersAreNonnullByDefault
public class OutdatedBrowserController {

    /**
     * Injected once through the constructor and read on every request.
     */
    private final Settings _settings;

    @Autowired
    public OutdatedBrowserController(final Settings settings) {
        _settings = settings;
    }

    @Nonnull
    @RequestMapping(value = "/outdatedBrowser", produces = MediaType.TEXT_HTML_VALUE)
    public ModelAndView outdatedBrowser() throws IOException {
        // These keys are the names the view template reads. Renaming one here without changing the
        // template leaves that value empty.
        final Map<String, String> model = new HashMap<String, String>();
        model.put("favIconUrl", _settings.getFavIconUrl());
        model.put("favIconImageType", _settings.getFavIconImageType());
        // The view resolver turns the name "outdatedBrowser" into the actual template.
        return new ModelAndView("outdatedBrowser", model);
    }
}
