package de.braretix.gwt.i18n.dynamic.server;

import de.braretix.gwt.i18n.dynamic.shared.model.I18nMessage;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Builds {@link I18nMessage}s on the server with the i18n interfaces themselves: a proxy created by
 * {@link #createProxy(Class)} answers every text method with an encoded message (dictionary of the
 * interface, method name as key, the arguments), which {@link #getMessage(String)} turns into the
 * message that the client resolves in the user's locale. A message is passed as argument of another
 * one through {@link #messageAsArgument(I18nMessage)}.
 * <p>
 * Encoding: {@code START dictionary SEPARATOR key (SEPARATOR argument)* END}; an argument is either
 * an encoded message or literal text in which the control characters are escaped.
 */
public class I18nMessagesFactory {

    private static final char START = '\u0001';
    private static final char SEPARATOR = '\u0002';
    private static final char END = '\u0003';
    private static final char ESCAPE = '\u0004';

    /**
     * A proxy of the i18n interface whose String methods return encoded messages.
     */
    @Nonnull
    public <T> T createProxy(@Nonnull final Class<T> i18nInterface) {
        final String dictionaryName = GWTDynamicI18nUtils.getDictonaryNameFromClass(i18nInterface);
        final InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(final Object proxy, final Method method, final Object[] args) {
                if (method.getDeclaringClass() == Object.class) {
                    return invokeObjectMethod(proxy, method, args, dictionaryName);
                }
                if (method.getReturnType() != String.class) {
                    throw new IllegalArgumentException("Only text methods can be encoded as messages: " + method);
                }
                final I18nMessage message = new I18nMessage(dictionaryName, method.getName());
                if (args != null) {
                    for (final Object arg : args) {
                        message.addArgument(toArgument(arg));
                    }
                }
                return encode(message);
            }
        };
        return i18nInterface.cast(Proxy.newProxyInstance(i18nInterface.getClassLoader(), new Class<?>[] { i18nInterface }, handler));
    }

    /**
     * The message encoded in the text returned by a proxy method; any other text becomes a literal
     * message.
     */
    @Nonnull
    public I18nMessage getMessage(@CheckForNull final String encodedMessage) {
        if (isEncoded(encodedMessage)) {
            final Parser parser = new Parser(encodedMessage);
            final I18nMessage result = parser.parseMessage();
            if (parser.isAtEnd()) {
                return result;
            }
        }
        return I18nMessage.literal(encodedMessage);
    }

    /**
     * The message encoded so that it can be passed as argument to a proxy method; a null message
     * becomes an empty argument.
     */
    @Nonnull
    public String messageAsArgument(@CheckForNull final I18nMessage message) {
        return message == null ? "" : encode(message);
    }

    @Nonnull
    private I18nMessage toArgument(@CheckForNull final Object arg) {
        final String text = arg == null ? null : String.valueOf(arg);
        return getMessage(text);
    }

    private static Object invokeObjectMethod(final Object proxy, final Method method, final Object[] args, final String dictionaryName) {
        if ("equals".equals(method.getName())) {
            return proxy == args[0];
        } else if ("hashCode".equals(method.getName())) {
            return System.identityHashCode(proxy);
        } else {
            return "I18nMessagesProxy[" + dictionaryName + "]";
        }
    }

    private static boolean isEncoded(@CheckForNull final String text) {
        return text != null && text.length() > 1 && text.charAt(0) == START && text.charAt(text.length() - 1) == END;
    }

    @Nonnull
    static String encode(@Nonnull final I18nMessage message) {
        final StringBuilder sb = new StringBuilder();
        appendMessage(sb, message);
        return sb.toString();
    }

    private static void appendMessage(final StringBuilder sb, final I18nMessage message) {
        if (message.isLiteral()) {
            appendEscaped(sb, message.getText());
            return;
        }
        sb.append(START);
        appendEscaped(sb, message.getDictionaryName());
        sb.append(SEPARATOR);
        appendEscaped(sb, message.getKey());
        for (final I18nMessage argument : message.getArguments()) {
            sb.append(SEPARATOR);
            appendMessage(sb, argument);
        }
        sb.append(END);
    }

    private static void appendEscaped(final StringBuilder sb, @CheckForNull final String text) {
        if (text == null) {
            return;
        }
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (c == START || c == SEPARATOR || c == END || c == ESCAPE) {
                sb.append(ESCAPE);
            }
            sb.append(c);
        }
    }

    /**
     * Recursive descent over one encoded message.
     */
    private static final class Parser {
        private final String _text;
        private int _pos;

        Parser(final String text) {
            _text = text;
        }

        boolean isAtEnd() {
            return _pos == _text.length();
        }

        /**
         * Expects START at the current position.
         */
        I18nMessage parseMessage() {
            _pos++;
            final I18nMessage result = new I18nMessage(parseText(), "");
            if (_pos < _text.length() && _text.charAt(_pos) == SEPARATOR) {
                _pos++;
            }
            result.setKey(parseText());
            while (_pos < _text.length() && _text.charAt(_pos) == SEPARATOR) {
                _pos++;
                if (_pos < _text.length() && _text.charAt(_pos) == START) {
                    result.addArgument(parseMessage());
                } else {
                    result.addArgument(parseText());
                }
            }
            if (_pos < _text.length() && _text.charAt(_pos) == END) {
                _pos++;
            }
            return result;
        }

        /**
         * Reads unescaped text up to the next control character.
         */
        String parseText() {
            final StringBuilder sb = new StringBuilder();
            while (_pos < _text.length()) {
                final char c = _text.charAt(_pos);
                if (c == ESCAPE && _pos + 1 < _text.length()) {
                    sb.append(_text.charAt(_pos + 1));
                    _pos += 2;
                } else if (c == START || c == SEPARATOR || c == END) {
                    break;
                } else {
                    sb.append(c);
                    _pos++;
                }
            }
            return sb.toString();
        }
    }
}
