/*
 * Exposes translation as HTTP endpoints under one base path. Each handler reads the tenant and
 * user from the authorization context, passes the request data with them to the translation
 * service, and returns the service's answer, so callers never send these IDs themselves.
 */
package de.braretix.context.api.controller;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.translation.business.TranslationService;
import de.braretix.onx.translation.model.Translation;
import de.braretix.onx.translation.model.TranslationLanguage;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@ParametersAreNonnullByDefault
@RestController
@RequestMapping(path = "/context/api/v1/translation")
public class TranslationController {

    /**
     * Filled by field injection. The no-argument constructor leaves it unset, so the controller
     * only works once Spring has injected it.
     */
    @Autowired
    private TranslationService _translationService;

    @Autowired
    public TranslationController() {
    }

    @PostMapping(path = "/translate")
    public List<String> translateText(
        @AuthorizedContext AuthorizationContext authContext,
        @RequestParam TranslationLanguage targetLanguage,
        @RequestBody List<Translation> textsToTranslate) {
        // The target language comes from a query parameter and the texts from the JSON body. The
        // service gets both, scoped by tenant and user.
        return this._translationService.translate(authContext.getTenantId(), authContext.getUserId(), textsToTranslate, targetLanguage);
    }

    @GetMapping(path="/preferredTranslationLanguage")
    public TranslationLanguage preferredTranslationLanguage(@AuthorizedContext AuthorizationContext authContext) {
        // A missing preference becomes null, so the client gets no language instead of an error.
        return this._translationService.preferredTranslationLanguage(authContext.getUserId()).orElse(null);
    }

    @GetMapping(path="/isEnabled")
    public boolean isEnabled(@AuthorizedContext AuthorizationContext authContext) {
        // Only the tenant decides whether translation is enabled; the user ID is not consulted
        // here.
        return this._translationService.isEnabled(authContext.getTenantId());
    }
}
