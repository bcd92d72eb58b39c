/*
 * Returns the platform version as plain text on GET /platformVersion. The value comes from the
 * property justconnect.version.
 */
package de.braretix.onx.common.presentation.server;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Zeigt die Version der Plattform
 */
@Controller
public class PlatformVersionController {

    private final String _platformVersion;

    @Autowired
    @ParametersAreNonnullByDefault
    public PlatformVersionController(@Value("${justconnect.version}") final String platformVersion) {
        _platformVersion = platformVersion;
    }

    @Nonnull
    @RequestMapping(value = "/platformVersion", method = RequestMethod.GET, produces = MediaType.TEXT_PLAIN_VALUE)
    @ResponseBody
    public String platformVersion() {
        // @ResponseBody writes the string as the response body instead of treating it as a view
        // name.
        return _platformVersion;
    }

}
