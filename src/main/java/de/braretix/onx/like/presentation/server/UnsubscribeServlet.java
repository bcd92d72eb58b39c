/*
 * Handles an unsubscribe link from a notification e-mail: the token parameter is redeemed through
 * LikeService, the returned person, if any, decides the message language, and a FreeMarker page
 * built from site settings and localized texts is written straight to the response. Returning null
 * from handleRequest tells Spring MVC the response is already complete, so no view is resolved.
 */
package de.braretix.onx.like.presentation.server;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Charsets;

import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.like.business.LikeService;
import de.braretix.onx.like.shared.i18n.LikeMessages;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

/**
 * A servlet to unsubscribe from e-mail notifications by token.
 * 
 */
@Service("unsubscribeServlet")
public class UnsubscribeServlet implements Controller, InitializingBean {

    @Autowired
    private LikeService _likeService;

    @Autowired
    private Settings _settings;

    @Autowired
    private ServerUrlUtil _serverUrlUtil;

    @Autowired
    private I18nService _i18nService;

    @Autowired
    private PersonService _personService;

    private Configuration _cfg;

    /**
     * Runs once after Spring injects the fields, so _cfg is ready before any request; templates
     * load from the classpath relative to this class's package because the prefix is empty.
     */
    @Override
    public void afterPropertiesSet() {
        _cfg = new Configuration();
        _cfg.setClassForTemplateLoading(UnsubscribeServlet.class, "");
        _cfg.setObjectWrapper(new DefaultObjectWrapper());
    }

    @Override
    public ModelAndView handleRequest(
            final HttpServletRequest request, final HttpServletResponse response
    ) throws IOException, TemplateException {

        final String token = request.getParameter("token");

        // A missing token parameter reaches the service as null; a null person id is read as a
        // failed unsubscribe below and selects the broken-link message and the default language.
        final PersonId personId = _likeService.unsubscribeByToken(token);

        final LikeMessages likeMessages = _i18nService.createProxy(LikeMessages.class, getLocale(personId));

        final Template tmpl = _cfg.getTemplate("unsubscribe.ftl");

        final Map<String, Object> model = new HashMap<>();

        model.put("defaultTitle", _settings.getDefaultSiteTitle());
        model.put("favIconUrl", _settings.getFavIconUrl());
        model.put("favIconImageType", _settings.getFavIconImageType());
        model.put(
                "unsubscribedMessage",
                personId == null ? likeMessages.unsubscribeLikeBroken() : likeMessages.successfullyUnsubscribed()
        );
        model.put("linkToPlatform", _serverUrlUtil.getHtmlClientBaseUrl());
        model.put("textToPlatform", likeMessages.toPlatform());

        response.setContentType("text/html");
        // The content type is set before any bytes are written; the page text itself is encoded as
        // UTF-8 by this writer.
        final OutputStreamWriter writer = new OutputStreamWriter(response.getOutputStream(), Charsets.UTF_8);

        tmpl.process(model, writer);
        // Closing flushes the characters still buffered in the writer; without it the page could
        // be cut short.
        writer.close();

        return null;
    }

    /**
     * Falls back to the site's default language when there is no person id or no stored person for
     * it; otherwise returns that person's language id as stored.
     */
    private String getLocale(final PersonId personId) {
        final String defaultLanguage = _settings.defaultLanguage();
        if (personId == null) {
            return defaultLanguage;
        }

        final DBPerson p = _personService.getPersonById(personId);
        if (p == null) {
            return defaultLanguage;
        }
        return p.getLanguageId();
    }
}
