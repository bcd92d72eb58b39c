/*
 * Maps a set of old top-level paths to their current locations with HTTP redirects. Each handler
 * does nothing but call sendRedirect. Most targets are UrlUtil constants, and one is a fixed
 * server path. Every mapping declares produces text/html, so Spring only routes requests to it
 * when the client accepts HTML.
 */
package de.braretix.onx.common.presentation.server;

import com.ellebex.toro.common.shared.util.UrlUtil;

import java.io.IOException;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * Redirects some legacy paths into the according paths of this server.
 */
@Controller
@Deprecated
@ParametersAreNonnullByDefault
public class LegacyPathRedirectController {

    /**
     * Terms of Service.
     */
    @RequestMapping(value = "/terms", produces = MediaType.TEXT_HTML_VALUE)
    public void terms(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        // sendRedirect sends a temporary (302) redirect to the configured terms page. The request
        // itself is not read.
        response.sendRedirect(UrlUtil.LOGIN_TERMS);
    }

    /**
     * Privacy terms.
     */
    @RequestMapping(value = "/privacy", produces = MediaType.TEXT_HTML_VALUE)
    public void privacy(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        // Same pattern as terms, with the privacy target.
        response.sendRedirect(UrlUtil.LOGIN_PRIVACY);
    }

    /**
     * Imprint.
     */
    @RequestMapping(value = "/imprint", produces = MediaType.TEXT_HTML_VALUE)
    public void imprint(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        response.sendRedirect(UrlUtil.LOGIN_IMPRINT);
    }

    /**
     * Help.
     */
    @RequestMapping(value = "/help", produces = MediaType.TEXT_HTML_VALUE)
    public void help(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        // Same pattern, with the help target.
        response.sendRedirect(UrlUtil.LOGIN_HELP);
    }

    /**
     * Press.
     */
    @RequestMapping(value = "/press", produces = MediaType.TEXT_HTML_VALUE)
    public void press(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        response.sendRedirect(UrlUtil.LOGIN_PRESS);
    }

    /**
     * About.
     */
    @RequestMapping(value = "/about", produces = MediaType.TEXT_HTML_VALUE)
    public void about(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        response.sendRedirect(UrlUtil.LOGIN_ABOUT);
    }

    /**
     * Article of Association
     */
    @RequestMapping(value = "/articlesOfAssociation", produces = MediaType.TEXT_HTML_VALUE)
    public void articlesOfAssociation(final HttpServletRequest request, final HttpServletResponse response)
            throws IOException {
        // The mapped path and the target constant differ in wording (plural "articles" versus the
        // singular in the doc comment). The mapping is only "/articlesOfAssociation".
        response.sendRedirect(UrlUtil.LOGIN_ARTICLES_OF_ASSOCIATION);
    }

    /**
     * Forgotten password can be requested anew.
     */
    @RequestMapping(value = "/requestNewPassword", produces = MediaType.TEXT_HTML_VALUE)
    public void requestNewPassword(final HttpServletRequest request, final HttpServletResponse response)
            throws IOException {
        // Unlike the others, the target is a literal path on this server rather than a UrlUtil
        // constant. sendRedirect resolves it against the server root.
        response.sendRedirect("/account/password/requestNewPassword");
    }

}
