package de.braretix.onx.common.business;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Table;

import de.braretix.onx.person.business.attributes.i18n.Language;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Gives the translations in the JSON format of the i18next library used by the React parts of the
 * client: per language and namespace a tree of keys.
 */
public interface I18nextService {

    /**
     * @return the translations as a JavaScript statement assigning them to the variable
     */
    @Nonnull
    String getTranslationAsJavaScript(@Nonnull List<String> languages, @Nonnull List<String> namespaces, boolean mergeNamespace,
            @Nonnull String varName, boolean addDefaultWording) throws JsonProcessingException;

    /**
     * @return per language the translations of the namespaces (merged into one tree if mergeNamespace)
     */
    @Nonnull
    Map<String, Object> getTranslation(@Nonnull List<String> languages, @Nonnull List<String> namespaces, boolean mergeNamespace,
            boolean addDefaultWording);

    /**
     * @return the languages translations exist for
     */
    @Nonnull
    ImmutableSet<Language> getAvailableLanguages();

    /**
     * Writes the translations of a namespace (language, key, value) to its JSON files.
     */
    void updateJsonTranslationForNamespace(@Nonnull Table<Language, String, Object> translations, @Nonnull String namespace)
            throws IOException;

    /**
     * @return the URLs of the JSON resources of the namespaces
     */
    @Nonnull
    ImmutableList<URL> getResourceURLs(@Nonnull List<String> namespaces);
}
