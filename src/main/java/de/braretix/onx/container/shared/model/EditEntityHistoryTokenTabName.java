package de.braretix.onx.container.shared.model;

import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;

/**
 * The tabs of the edit view of an entity, by the name used in the history token.
 */
public enum EditEntityHistoryTokenTabName {
    /** The base data (name, description, dates, parents). */
    BASE {
        @Override
        public <T> T accept(@Nonnull final Visitor<T> visitor) {
            return visitor.visitBase();
        }
    },

    /** The components and tab settings. */
    SETTINGS {
        @Override
        public <T> T accept(@Nonnull final Visitor<T> visitor) {
            return visitor.visitSettings();
        }
    },

    /** The members. */
    MEMBERS {
        @Override
        public <T> T accept(@Nonnull final Visitor<T> visitor) {
            return visitor.visitMembers();
        }
    },

    /** Logo, icon and slideshow image. */
    IMAGE {
        @Override
        public <T> T accept(@Nonnull final Visitor<T> visitor) {
            return visitor.visitImage();
        }
    },

    /** The privacy settings. */
    PRIVACY {
        @Override
        public <T> T accept(@Nonnull final Visitor<T> visitor) {
            return visitor.visitPrivacy();
        }
    };

    /**
     * Every constant must implement this. A new tab also needs its own Visitor method to call,
     * which in turn must be implemented in every visitor.
     */
    public abstract <T> T accept(@Nonnull Visitor<T> visitor);

    /**
     * The tabs by their name.
     */
    public static final ImmutableMap<String, EditEntityHistoryTokenTabName> VALUE_OF_MAP;

    static {
        // Keyed by name(), so a lookup is case-sensitive and returns null for an unknown token
        // instead of throwing the way valueOf does.
        final ImmutableMap.Builder<String, EditEntityHistoryTokenTabName> builder = ImmutableMap.builder();
        // The constants are initialized before this static block runs, so values() is already
        // complete here.
        for (final EditEntityHistoryTokenTabName tab : values()) {
            builder.put(tab.name(), tab);
        }
        VALUE_OF_MAP = builder.build();
    }

    /**
     * Visitor over the tabs.
     */
    public interface Visitor<T> {

        T visitBase();

        T visitSettings();

        T visitMembers();

        T visitImage();

        T visitPrivacy();
    }
}
