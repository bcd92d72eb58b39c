package de.braretix.propeye.factory;

import com.google.common.collect.ImmutableList;

import de.braretix.propeye.handler.PropertiesHandler;
import de.braretix.propeye.property.Properties;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Creates proxies of a {@link Properties} interface whose methods return the text stored for
 * "key prefix + method name" in a domain (locale), or the method's default value. Texts may have
 * arguments written as GWT Messages do ({0}, {1}; text in single quotes is literal).
 * <p>
 * A factory may know dimensions (e.g. entity types): a proxy for a dimension looks up the key
 * with the dimension (prepended as "dimension/method" or appended as "method/dimension" after the
 * key prefix) first and falls back to the key without dimension.
 *
 * @param <T> the properties interface
 */
@ParametersAreNonnullByDefault
public class PropertiesProxyFactory<T extends Properties> {

    /**
     * Where the dimension goes in the key.
     */
    public enum DimensionStrategy {
        /** "dimension/methodName" */
        PREPEND {
            @Override
            public String key(final String name, final String dimension) {
                return dimension + SEPARATOR + name;
            }
        },
        /** "methodName/dimension" */
        APPEND {
            @Override
            public String key(final String name, final String dimension) {
                return name + SEPARATOR + dimension;
            }
        };

        private static final String SEPARATOR = "/";

        /**
         * The name (method name) with the dimension.
         */
        @Nonnull
        public abstract String key(String name, String dimension);
    }

    private final Class<T> _type;
    private final PropertiesHandler _handler;
    private final String _keyPrefix;
    private final ImmutableList<Method> _methods;
    /**
     * Concurrent set so addDimension can run while maps are built; its iteration order is not the
     * order of adding, and a dimension added meanwhile may or may not be listed.
     */
    private final Set<String> _dimensions = ConcurrentHashMap.newKeySet();
    private final DimensionStrategy _strategy;
    private final boolean _initPropertiesWithoutDimension;

    public PropertiesProxyFactory(final Class<T> type, final PropertiesHandler handler) {
        this(type, handler, ImmutableList.of(), DimensionStrategy.PREPEND, true);
    }

    /**
     * @param initPropertiesWithoutDimension whether the texts without dimension are part of
     *            {@link #createMethodNameKeyPropertyStringRepresentationMap}
     */
    public PropertiesProxyFactory(final Class<T> type, final PropertiesHandler handler,
            final Iterable<String> optionalDimensions, final DimensionStrategy strategy,
            final boolean initPropertiesWithoutDimension) {
        _type = type;
        _handler = handler;
        // Without @KeyPrefix the keys are the bare method names.
        final Properties.KeyPrefix keyPrefix = type.getAnnotation(Properties.KeyPrefix.class);
        _keyPrefix = keyPrefix == null ? "" : keyPrefix.value();
        final ImmutableList.Builder<Method> methods = ImmutableList.builder();
        for (final Method method : type.getMethods()) {
            // Only abstract String methods of the interface enter the map; methods of Object,
            // default and static ones are left out.
            if (method.getDeclaringClass() != Object.class && !method.isDefault()
                    && !Modifier.isStatic(method.getModifiers()) && method.getReturnType() == String.class) {
                methods.add(method);
            }
        }
        _methods = methods.build();
        for (final String dimension : optionalDimensions) {
            _dimensions.add(dimension);
        }
        _strategy = strategy;
        _initPropertiesWithoutDimension = initPropertiesWithoutDimension;
    }

    @Nonnull
    public Class<T> getType() {
        return _type;
    }

    /**
     * Affects only maps built afterwards; createPropertiesProxy accepts any dimension, listed or
     * not.
     */
    public void addDimension(final String dimension) {
        _dimensions.add(dimension);
    }

    /**
     * A proxy returning the texts of the domain (locale) and dimension.
     *
     * @param domain the locale, null for the default texts
     * @param dimension the dimension, null for the texts without dimension
     */
    @Nonnull
    public T createPropertiesProxy(@Nullable final String domain, @Nullable final String dimension) throws Exception {
        final Object proxy = Proxy.newProxyInstance(_type.getClassLoader(), new Class<?>[] {_type},
                (instance, method, args) -> {
                    // Object methods never become text lookups: equality and hash go by identity,
                    // and toString for an interface Texts gives e.g. "Texts[de, user]", or
                    // "Texts[null]" with no domain and no dimension.
                    if (method.getDeclaringClass() == Object.class) {
                        switch (method.getName()) {
                        case "equals":
                            return instance == args[0];
                        case "hashCode":
                            return System.identityHashCode(instance);
                        default:
                            return _type.getSimpleName() + "[" + domain + (dimension == null ? "" : ", " + dimension) + "]";
                        }
                    }
                    final String pattern = getPattern(method, domain, dimension);
                    // Without arguments the pattern comes back raw: "it''s" stays "it''s" and
                    // "{0}" stays "{0}". Only a call with arguments runs format.
                    return args == null || args.length == 0 ? pattern : format(pattern, args);
                });
        return _type.cast(proxy);
    }

    /**
     * All texts of the domain by method name (and by "dimension/methodName" or
     * "methodName/dimension" for the dimensions), unformatted; with displayPropertyKeys the
     * property keys instead of the texts.
     */
    @Nonnull
    public Map<String, String> createMethodNameKeyPropertyStringRepresentationMap(@Nullable final String domain,
            final boolean displayPropertyKeys) {
        final Map<String, String> result = new LinkedHashMap<>();
        for (final Method method : _methods) {
            // With no dimensions the plain entries are written even if
            // initPropertiesWithoutDimension is false, so every method is still listed.
            if (_initPropertiesWithoutDimension || _dimensions.isEmpty()) {
                result.put(method.getName(),
                        displayPropertyKeys ? key(method, null) : getPattern(method, domain, null));
            }
            for (final String dimension : _dimensions) {
                // The map key has no key prefix; with displayPropertyKeys the value has it, e.g.
                // key "admin/title", value "user.admin/title".
                result.put(_strategy.key(method.getName(), dimension),
                        displayPropertyKeys ? key(method, dimension) : getPattern(method, domain, dimension));
            }
        }
        return result;
    }

    @Nonnull
    private String key(final Method method, @Nullable final String dimension) {
        // Prefix "app.", method "save", dimension "project": PREPEND gives "app.project/save",
        // APPEND "app.save/project"; no dimension gives "app.save".
        return _keyPrefix + (dimension == null ? method.getName() : _strategy.key(method.getName(), dimension));
    }

    /**
     * The text of the dimension, else the text without dimension, else the default value, else
     * the key.
     */
    @Nonnull
    private String getPattern(final Method method, @Nullable final String domain, @Nullable final String dimension) {
        if (dimension != null) {
            final String text = _handler.getProperty(domain, key(method, dimension));
            if (text != null) {
                return text;
            }
        }
        final String text = _handler.getProperty(domain, key(method, null));
        if (text != null) {
            return text;
        }
        final Properties.DefaultValue defaultValue = method.getAnnotation(Properties.DefaultValue.class);
        // The last fallback keeps the dimension: "app.project/save" rather than "app.save".
        return defaultValue != null ? defaultValue.value() : key(method, dimension);
    }

    /**
     * Replaces {n} (also {n,type,style}) by argument n; two single quotes give one quote, other
     * text between single quotes is literal.
     */
    @Nonnull
    static String format(final String pattern, final Object... args) {
        final StringBuilder result = new StringBuilder(pattern.length());
        boolean quoted = false;
        int i = 0;
        while (i < pattern.length()) {
            final char c = pattern.charAt(i);
            if (c == '\'') {
                // Two quotes give one quote in or out of quoted text and keep the mode: "it''s
                // {0}" with "x" gives "it's x".
                if (i + 1 < pattern.length() && pattern.charAt(i + 1) == '\'') {
                    result.append('\'');
                    i += 2;
                    continue;
                }
                // A lone quote toggles literal mode and is dropped, so "'{0}'" gives "{0}"; an
                // unclosed quote makes the rest literal.
                quoted = !quoted;
                i++;
            } else if (c == '{' && !quoted) {
                // The first } closes the placeholder, so a style that holds braces is cut there.
                final int end = pattern.indexOf('}', i);
                // Without a closing brace the rest is copied untouched, quotes included: "a {b
                // ''c" stays as it is.
                if (end < 0) {
                    result.append(pattern.substring(i));
                    break;
                }
                final String placeholder = pattern.substring(i + 1, end);
                final int comma = placeholder.indexOf(',');
                // Only the part before the first comma is the index; type and style are ignored,
                // so "{1,number,#.##}" prints args[1] unformatted.
                final Integer index = parseIndex(comma < 0 ? placeholder : placeholder.substring(0, comma));
                if (index != null && index < args.length) {
                    // StringBuilder.append(Object) writes a null argument as "null".
                    result.append(args[index]);
                } else {
                    // A non-numeric or too large index keeps the placeholder as written, e.g.
                    // "{2}" with two arguments, or "{}".
                    result.append('{').append(placeholder).append('}');
                }
                i = end + 1;
            } else {
                result.append(c);
                i++;
            }
        }
        return result.toString();
    }

    @CheckForNull
    private static Integer parseIndex(final String index) {
        try {
            // Trimming allows "{ 0 }".
            return Integer.valueOf(index.trim());
        } catch (final NumberFormatException e) {
            return null;
        }
    }
}
