/*
 * Serves POST /upload/csrftoken, which issues a fresh CSRF token through the injected repository
 * and writes it onto the response.
 */
package de.braretix.onx.security.csrf;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.web.csrf.CsrfTokenRepository;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Provides method to obtain a CSRF token for unprotected requests.
 */
@Controller
public class CsrfTokenController
{
	private final CsrfTokenRepository _repository;

	@Autowired
	CsrfTokenController(final CsrfTokenRepository repository)
	{
		_repository = repository;
	}

	@RequestMapping(value = "/upload/csrftoken", method = RequestMethod.POST)
	public void csrfToken(final HttpServletRequest request, final HttpServletResponse response)
	{
		// Generates a new token for this request and saves it. With the cookie repository from
		// CsrfConfiguration, saving sets the token cookie, and the handler writes no body.
		_repository.saveToken(_repository.generateToken(request), request, response);
	}
}
