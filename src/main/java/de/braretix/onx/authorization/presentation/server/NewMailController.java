/*
 * Activates a changed mail address by the code taken from the link path, then redirects the
 * browser to the login page for success or for failure. The controller keeps no state beyond the
 * person service.
 */
package de.braretix.onx.authorization.presentation.server;

import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.server.model.LoginPage;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class NewMailController {

  private final PersonService _personService;

  @Autowired
  @ParametersAreNonnullByDefault
  public NewMailController(final PersonService personService) {
    _personService = personService;
  }

  @RequestMapping(value = "/newMail/{code}", produces = "text/html")
  public void activateNewMail(
      @Nonnull @PathVariable("code") final String code,
      @Nonnull final HttpServletRequest request,
      @Nonnull final HttpServletResponse response) throws IOException {

    // The code from the path goes to the service unchanged; the boolean result only chooses which
    // login page URL to redirect to, and both outcomes end in a redirect.
    final boolean success = _personService.activateNewMail(code);
    final LoginPage page = success ? LoginPage.NEW_MAIL : LoginPage.NEW_MAIL_FAILURE;
    response.sendRedirect(page.getUrl());
  }
}
