package de.braretix.onx.util.shared;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nonnull;

/**
 * List helpers.
 */
public final class Lists {

    private Lists() {
        // utility class
    }

    /**
     * Indexes the elements by a key, in the order of the elements; for equal keys the later element
     * wins.
     *
     * @param elements the elements
     * @param keyFunction computes the key of an element
     * @return a new modifiable map from key to element
     */
    @Nonnull
    public static <K, V> Map<K, V> toMap(@Nonnull final Iterable<? extends V> elements,
            @Nonnull final Function<? super V, ? extends K> keyFunction) {
        final Map<K, V> result = new LinkedHashMap<>();
        for (final V element : elements) {
            // For a repeated key, put replaces the value, but LinkedHashMap keeps the key at the
            // position of its first element.
            result.put(keyFunction.apply(element), element);
        }
        return result;
    }
}
