package de.braretix.onx.ada.model;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

/**
 * The clients an external app is offered in; a set is stored as comma-separated names.
 */
public enum AdaExternalAppConfigClient {
    WEB,
    IOS,
    ANDROID;

    /**
     * Trimming and dropping empties means "web, ,ios," yields WEB and IOS.
     */
    private static final Splitter SPLITTER = Splitter.on(',').trimResults().omitEmptyStrings();

    /**
     * The clients of a comma-separated list; unknown names are left out.
     */
    @Nonnull
    public static Set<AdaExternalAppConfigClient> fromString(@Nonnull final String value) {
        final Set<AdaExternalAppConfigClient> clients = Sets.newEnumSet(ImmutableSet.of(), AdaExternalAppConfigClient.class);
        for (final String name : SPLITTER.split(value)) {
            for (final AdaExternalAppConfigClient client : values()) {
                // Upper-casing in Locale.ROOT keeps matching locale-independent. Under a Turkish
                // default locale, "ios" would become "İOS" and miss IOS.
                if (client.name().equals(name.toUpperCase(Locale.ROOT))) {
                    clients.add(client);
                }
            }
        }
        // Empty or all-unknown input gives an empty set. Duplicates collapse, and iteration
        // follows declaration order.
        return ImmutableSet.copyOf(clients);
    }

    /**
     * The comma-separated names of the clients.
     */
    @Nonnull
    public static String toString(@Nonnull final Collection<AdaExternalAppConfigClient> clients) {
        // Sorting by name gives one string per set, e.g. {WEB, ANDROID} becomes "ANDROID,WEB".
        // fromString reads it back to the same set.
        return clients.stream().map(Enum::name).sorted().collect(Collectors.joining(","));
    }
}
