package de.braretix.gwt.i18n.dynamic.shared.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * A translatable message that travels from server to client unresolved: the entry {@code key} of
 * the host page dictionary {@code dictionaryName} with its arguments, each again a message or a
 * literal text. A literal message has no key, only its text.
 */
public class I18nMessage implements Serializable {

    /**
     * Every field takes part in equals and hashCode, so a change to the field set must be made in
     * both.
     */
    private static final long serialVersionUID = 1L;

    private String _dictionaryName;
    private String _key;
    private String _text;
    /**
     * Never null; the arguments keep their order, and equals compares them in that order.
     */
    private ArrayList<I18nMessage> _arguments = new ArrayList<I18nMessage>();

    public I18nMessage() {
    }

    public I18nMessage(@Nonnull final String dictionaryName, @Nonnull final String key) {
        _dictionaryName = dictionaryName;
        _key = key;
    }

    /**
     * A message that is resolved to the given text as it is.
     */
    @Nonnull
    public static I18nMessage literal(@CheckForNull final String text) {
        final I18nMessage result = new I18nMessage();
        // Dictionary name and key stay null, which is what makes the result literal.
        result._text = text;
        return result;
    }

    @CheckForNull
    public String getDictionaryName() {
        return _dictionaryName;
    }

    public void setDictionaryName(@CheckForNull final String dictionaryName) {
        _dictionaryName = dictionaryName;
    }

    @CheckForNull
    public String getKey() {
        return _key;
    }

    public void setKey(@CheckForNull final String key) {
        _key = key;
    }

    /**
     * Text of a literal message, null for a dictionary message.
     */
    @CheckForNull
    public String getText() {
        return _text;
    }

    public boolean isLiteral() {
        // Literal is decided by the key alone: a message from the no-argument constructor is
        // literal until setKey gives it a key.
        return _key == null;
    }

    @Nonnull
    public List<I18nMessage> getArguments() {
        return _arguments;
    }

    public void addArgument(@Nonnull final I18nMessage argument) {
        _arguments.add(argument);
    }

    public void addArgument(@CheckForNull final String text) {
        // A null text still adds an argument, a literal whose text is null.
        _arguments.add(literal(text));
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof I18nMessage)) {
            return false;
        }
        final I18nMessage other = (I18nMessage) obj;
        return equal(_dictionaryName, other._dictionaryName) && equal(_key, other._key) && equal(_text, other._text)
                && _arguments.equals(other._arguments);
    }

    private static boolean equal(final Object a, final Object b) {
        // Two nulls count as equal.
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        int result = _dictionaryName == null ? 0 : _dictionaryName.hashCode();
        result = 31 * result + (_key == null ? 0 : _key.hashCode());
        result = 31 * result + (_text == null ? 0 : _text.hashCode());
        return 31 * result + _arguments.hashCode();
    }

    @Override
    public String toString() {
        if (isLiteral()) {
            // A null text prints as "null" in quotes.
            return "\"" + _text + "\"";
        }
        // For dictionary d, key k and one literal argument x this gives d.k["x"]; without
        // arguments just d.k.
        final StringBuilder sb = new StringBuilder().append(_dictionaryName).append('.').append(_key);
        if (!_arguments.isEmpty()) {
            sb.append(_arguments);
        }
        return sb.toString();
    }
}
