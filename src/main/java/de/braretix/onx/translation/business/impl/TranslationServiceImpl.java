/*
 * Translates texts through the DeepL REST API with the key stored on the tenant record. translate
 * resolves the key once and posts each text in its own form request. It collects the answers in
 * input order and only then records the target language as the person's preference. HTTP failures
 * and unusable answers become a DeepLException whose code is derived from the response status.
 */
package de.braretix.onx.translation.business.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonSettingService;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;
import de.braretix.onx.translation.business.TranslationService;
import de.braretix.onx.translation.model.Translation;
import de.braretix.onx.translation.model.TranslationLanguage;

import java.util.List;
import java.util.Optional;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestClientResponseException;
import org.springframework.web.client.RestOperations;

/**
 * Implementation of {@link TranslationService}: the texts are sent to DeepL with the key of the
 * tenant, to the free API for keys ending with ":fx" and to the pro API otherwise. Texts that share
 * a source language are translated together.
 */
@Service
@ParametersAreNonnullByDefault
public class TranslationServiceImpl implements TranslationService {

    /** Keys of the free DeepL API end with this. */
    private static final String FREE_KEY_SUFFIX = ":fx";

    /** DeepL answers this status when the quota of the key is used up. */
    private static final int QUOTA_EXCEEDED_STATUS = 456;

    @Autowired
    private TenantService _tenantService;

    @Autowired
    private PersonSettingService _personSettingService;

    @Autowired
    @Qualifier("defaultRestTemplate")
    private RestOperations _restOperations;

    /**
     * The tenant's key is appended directly after this value, and after the pro one below, to form
     * the request address.
     */
    @Value("${just.deepl.api-uri.free}")
    private String _deeplUrlFree;

    @Value("${just.deepl.api-uri.pro}")
    private String _deeplUrlPro;

    @Override
    public boolean isEnabled(final TenantId tenantId) {
        return getDeeplKey(tenantId).isPresent();
    }

    @Override
    public List<String> translate(final TenantId tenantId, final PersonId personId, final List<Translation> texts,
            final TranslationLanguage targetLanguage) {
        // A tenant without a non-blank key fails here with NOT_CONFIGURED, before any request is
        // sent.
        final String key = getDeeplKey(tenantId).orElseThrow(
                () -> new DeepLException(DeepLException.ErrorCode.NOT_CONFIGURED, "No DeepL key for tenant " + tenantId));
        final ImmutableList.Builder<String> result = ImmutableList.builder();
        for (final Translation text : texts) {
            result.add(translate(key, text, targetLanguage));
        }
        // Runs only after every text was translated, because a DeepLException thrown in the loop
        // skips it.
        _personSettingService.setPreferredTranslationLanguage(targetLanguage, personId);
        return result.build();
    }

    private String translate(final String key, final Translation text, final TranslationLanguage targetLanguage) {
        // For example, a key 'abc:fx' goes to the free address and 'abc' goes to the pro one.
        // Either way the key becomes part of the address.
        final String url = (key.endsWith(FREE_KEY_SUFFIX) ? _deeplUrlFree : _deeplUrlPro) + key;
        final HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        final MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("target_lang", targetLanguage.getDeeplCode());
        // With tag_handling=xml, DeepL treats markup in the text as tags rather than as words to
        // translate.
        form.add("tag_handling", "xml");
        // Without source_lang, DeepL detects the language of the text itself.
        if (text.getSourceLanguage() != null) {
            form.add("source_lang", text.getSourceLanguage());
        }
        form.add("text", text.getText());
        final ResponseEntity<JsonNode> response;
        try {
            response = _restOperations.postForEntity(url, new HttpEntity<>(form, headers), JsonNode.class);
        } catch (final RestClientResponseException e) {
            throw new DeepLException(toErrorCode(e.getRawStatusCode()), "DeepL answered " + e.getRawStatusCode(), e);
        } catch (final RestClientException e) {
            throw new DeepLException(DeepLException.ErrorCode.FAILED, "DeepL could not be reached", e);
        }
        final JsonNode body = response.getBody();
        // path() returns a missing node rather than null for absent fields, so only the final get
        // can return null. For example, a body of {"translations":[]} leaves translated null and
        // raises FAILED.
        final JsonNode translated = body == null ? null : body.path("translations").path(0).get("text");
        if (translated == null) {
            throw new DeepLException(DeepLException.ErrorCode.FAILED, "DeepL answered without a translation");
        }
        return translated.asText();
    }

    /**
     * Maps a DeepL HTTP status to an error code: 456 means quota, 401 or 403 mean authorization,
     * 429 means rate limit, and anything else is FAILED.
     */
    private static DeepLException.ErrorCode toErrorCode(final int status) {
        if (status == QUOTA_EXCEEDED_STATUS) {
            return DeepLException.ErrorCode.QUOTA_EXCEEDED;
        }
        if (status == HttpStatus.FORBIDDEN.value() || status == HttpStatus.UNAUTHORIZED.value()) {
            return DeepLException.ErrorCode.AUTHORIZATION_FAILED;
        }
        if (status == HttpStatus.TOO_MANY_REQUESTS.value()) {
            return DeepLException.ErrorCode.TOO_MANY_REQUESTS;
        }
        return DeepLException.ErrorCode.FAILED;
    }

    @Override
    public Optional<TranslationLanguage> preferredTranslationLanguage(final PersonId personId) {
        return _personSettingService.getPreferredTranslationLanguage(personId);
    }

    /**
     * An absent tenant, a null key and a blank key all give an empty result. Optional.map turns a
     * null key into empty before filter runs.
     */
    private Optional<String> getDeeplKey(final TenantId tenantId) {
        return _tenantService.getTenantById(tenantId)
                .map(Tenant::getDeeplKey)
                .filter(key -> !key.trim().isEmpty());
    }
}
