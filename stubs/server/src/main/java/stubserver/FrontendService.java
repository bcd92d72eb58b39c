// Stand-in for the platform's front end (/frontend): the login page and one plain script in place of the front-end bundles.
package stubserver;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * GET /frontend/login shows a form that posts username and password to the program's /login (the
 * program then goes on to its client). Every *.js under /frontend answers the script
 * stubs/server/frontend.js (setting stubs.frontend.script), which the host page loads in place of
 * each front-end bundle; every *.css answers an empty style sheet.
 */
final class FrontendService extends Service {

    FrontendService(final String program) {
        super("/frontend");
        final Path script = Path.of(System.getProperty("stubs.frontend.script", "stubs/server/frontend.js"));
        get("/login", x -> x.sendHtml("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Login</title></head><body>"
                + "<h1>Login</h1><form method=\"post\" action=\"" + Exchange.escapeXml(program) + "/login\">"
                + "<label>User name <input name=\"username\" autofocus></label> "
                + "<label>Password <input name=\"password\" type=\"password\"></label> "
                + "<button type=\"submit\">Log in</button></form></body></html>"));
        get("/.+\\.js", x -> x.send(200, "text/javascript;charset=UTF-8", Files.readAllBytes(script)));
        get("/.+\\.css", x -> x.send(200, "text/css;charset=UTF-8", new byte[0]));
    }
}
