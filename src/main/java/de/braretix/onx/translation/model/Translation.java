package de.braretix.onx.translation.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A text to translate, with its language if it is known.
 */
public class Translation {

    private final String _text;

    private final String _sourceLanguage;

    /**
     * Jackson builds instances through this constructor, so the JSON property names "text" and
     * "sourceLanguage" must stay as they are.
     */
    @JsonCreator
    public Translation(@JsonProperty("text") @Nonnull final String text,
            @JsonProperty("sourceLanguage") @Nullable final String sourceLanguage) {
        _text = text;
        // Stored as given; nothing here checks it against TranslationLanguage.
        _sourceLanguage = sourceLanguage;
    }

    @Nonnull
    public String getText() {
        return _text;
    }

    /**
     * @return the language of the text (e.g. "DE"), null to let the translation find it out
     */
    @CheckForNull
    public String getSourceLanguage() {
        return _sourceLanguage;
    }
}
