package de.braretix.onx.common.presentation.server;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.LocaleResolver;

/**
 * Extends {@link LocaleResolver} by a method which allows to set the language.
 */
public interface JucoLocaleResolver extends LocaleResolver, HandlerInterceptor {

    /**
     * Setzt die ausgewählte Sprache.
     * 
     * @param request
     *            current http request.
     * @param response
     *            current http response.
     */
    public void setLanguage(@Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response,
            @Nullable String language);

    /**
     * Ermittelt die der Anfrage zuzuordnende Sprache.
     * 
     * @param request
     *            Aktuelle Anfrage
     * @return Bevorzugte Sprache
     */
    @Nonnull
    public String resolveLanguage(@Nullable HttpServletRequest request);

}
