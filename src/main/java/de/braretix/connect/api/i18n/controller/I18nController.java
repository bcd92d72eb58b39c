/*
 * Serves translation data over HTTP GET in two forms. One is a JavaScript file that assigns the
 * translation model to a global variable named in the path. The other is the JSON model itself.
 * Both handlers split the space-separated lng and ns query parameters with the shared splitter and
 * pass them, with the mergeNamespace and addDefaultWording flags, to the injected I18nextService.
 * The JSON result is wrapped in TranslationMap so that JsonPrefixMessageConverter skips it.
 */
package de.braretix.connect.api.i18n.controller;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Splitter;

import de.braretix.connect.api.common.JsonPrefixMessageConverter;
import de.braretix.onx.common.business.I18nextService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * For each HTTP GET request a fresh translation json / javascript is returned for the given queryparameters.
 */
@Controller
@RequestMapping(value = "${api.root}/v1/i18n")
@Tag(name = "Translation")
@ParametersAreNonnullByDefault
public class I18nController
{
    // The translation map is not handled by the prefix message converter.
    @JsonPrefixMessageConverter.IgnorePrefixMessageConverter
    private static class TranslationMap<K, V> extends HashMap<K, V> {
        private static final long serialVersionUID = -7078700771810784763L;
        @ParametersAreNonnullByDefault
        public TranslationMap(final Map<K, V> m){
            // HashMap's copy constructor copies the service's entries into this subclass. The
            // subclass type carries the ignore annotation that the service's own map would not.
            super(m);
        }        
    }
    
    /**
     * Splits on each single space, so "de en" yields [de, en]. Empty strings are not omitted, so
     * "de  en" with two spaces yields [de, "", en].
     */
    private final static Splitter SPLITTER = Splitter.on(" ");
    
    @Autowired
    private I18nextService _i18nextService;

    @Nonnull
    @ResponseBody
    @RequestMapping(value = "/translation/{varName}.js", method = RequestMethod.GET,
            produces = "application/javascript; charset=UTF-8")
    @Operation(description = "Get the javascript import file which sets the json translation model as global variable $"
            + "varName.")
    public String translationJs(@Nonnull @RequestParam("lng") final String lngParam, //
            final @Nonnull @RequestParam(value = "ns",
                    defaultValue = "translation") String namespaceParam, //
            @RequestParam(value = "mergeNamespace", defaultValue = "true") final boolean mergeNamespace,
            @RequestParam(value = "addDefaultWording", defaultValue = "true") final boolean addDefaultWording,
            @Nonnull @PathVariable("varName") final String varName) throws JsonProcessingException
    {
        // For example, lng="de en" with ns left at its default gives languages [de, en] and
        // namespaces [translation].
        final var languages = SPLITTER.splitToList(lngParam);
        final var namespaces = SPLITTER.splitToList(namespaceParam);
        // The returned string is written directly as the response body with the JavaScript content
        // type. A JsonProcessingException from the service propagates out of the handler.
        return _i18nextService.getTranslationAsJavaScript(languages, namespaces, mergeNamespace,
                varName, addDefaultWording);
    }

    @Nonnull
    @ResponseBody
    @RequestMapping(value = "/translation", method = RequestMethod.GET)
    @Operation(description = "Get the json translation model with dynamic attributes translation for entity and "
            + "profiles.")
    public TranslationMap<String, Object> translation(@RequestParam("lng") final String lngParam, //
            @RequestParam(value = "ns", defaultValue = "translation") final String namespaceParam, //
            @RequestParam(value = "mergeNamespace", required = true, defaultValue = "true") final boolean mergeNamespace, //
            @RequestParam(value = "addDefaultWording", defaultValue = "true") final boolean addDefaultWording)
    {
        final var languages = SPLITTER.splitToList(lngParam);
        final var namespaces = SPLITTER.splitToList(namespaceParam);
        // A fresh map is built per request from the service result, and Spring serializes it as
        // the JSON body instead of passing it through the prefix converter.
        return new TranslationMap<>(_i18nextService.getTranslation(languages, namespaces, mergeNamespace,
                addDefaultWording));
    }
}
