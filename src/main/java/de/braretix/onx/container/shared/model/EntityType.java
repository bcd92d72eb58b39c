package de.braretix.onx.container.shared.model;

import com.google.common.base.Function;

import de.braretix.onx.common.shared.model.Type;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The type of an entity. The types are configured by name (config file), so this is not an enum:
 * each name has exactly one instance, made by {@link #valueOf(String)} and then found by
 * {@link #getEntityTypeByName(String)}. GWT-RPC sends the name only (see
 * EntityType_CustomFieldSerializer).
 */
public final class EntityType implements Type, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The known types by name, in the order they were made.
     */
    private static final Map<String, EntityType> BY_NAME = new LinkedHashMap<String, EntityType>();

    /**
     * These constants are made through valueOf, so BY_NAME must stay declared above them. Static
     * fields start in text order, and a map declared below would still be null here.
     */
    @Deprecated
    public static final EntityType NETWORK = valueOf("NETWORK");

    @Deprecated
    public static final EntityType GROUP = valueOf("GROUP");

    @Deprecated
    public static final EntityType WIKI = valueOf("WIKI");

    @Deprecated
    public static final EntityType APPOINTMENT = valueOf("APPOINTMENT");

    @Deprecated
    public static final EntityType PUBLICATION = valueOf("PUBLICATION");

    @Deprecated
    public static final EntityType TOPIC = valueOf("TOPIC");

    @Deprecated
    public static final EntityType PARTNERSITE = valueOf("PARTNERSITE");

    @Deprecated
    public static final EntityType ARTICLE = valueOf("ARTICLE");

    /**
     * Gives the name of a type; null maps to null.
     */
    public static final Function<EntityType, String> TO_NAME = new Function<EntityType, String>() {
        @Override
        public String apply(@Nullable final EntityType input) {
            return input != null ? input.getName() : null;
        }
    };

    /**
     * Gives the type of a name through {@link #valueOf(String)}; null maps to null.
     */
    public static final Function<String, EntityType> FROM_NAME = new Function<String, EntityType>() {
        @Override
        public EntityType apply(@Nullable final String input) {
            // Goes through valueOf, so a valid unknown name is registered as a new type and an
            // invalid one throws.
            return input != null ? valueOf(input) : null;
        }
    };

    private String _name;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    private EntityType() {
        // For serialization
    }

    /**
     * Private: instances come only from valueOf, which keeps one per name.
     */
    private EntityType(@Nonnull final String name) {
        _name = name;
    }

    /**
     * @return the type of the given name, made and kept on first use
     * @throws IllegalArgumentException for a null or blank name or one with other characters than
     *         letters, digits and underscores
     */
    @Nonnull
    public static EntityType valueOf(@Nullable final String name) {
        // One or more ASCII letters, digits or underscores: "NEWS_2" passes, while "news-2", an
        // empty name and null throw.
        if (name == null || !name.matches("[A-Za-z0-9_]+")) {
            throw new IllegalArgumentException("No valid entity type name: '" + name + "'");
        }
        // Lookup and insert share one lock, so two threads asking for a new name get the same
        // instance.
        synchronized (BY_NAME) {
            EntityType result = BY_NAME.get(name);
            if (result == null) {
                result = new EntityType(name);
                BY_NAME.put(name, result);
            }
            return result;
        }
    }

    /**
     * @return the known type of the given name, or null if there is none
     */
    @CheckForNull
    public static EntityType getEntityTypeByName(@Nullable final String name) {
        // Unlike valueOf, this never makes a type and never throws; an unknown or invalid name
        // gives null.
        if (name == null) {
            return null;
        }
        synchronized (BY_NAME) {
            // Reads under the same lock as valueOf, since LinkedHashMap is not thread-safe.
            return BY_NAME.get(name);
        }
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    /**
     * Returns the same as getName, in the form of Enum.name().
     */
    @Nonnull
    public String name() {
        return _name;
    }

    /**
     * Keeps one instance per name when a type is read back by Java serialization.
     */
    private Object readResolve() {
        return valueOf(_name);
    }

    @Override
    public int hashCode() {
        return _name.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        // Compares names, not identity, so it also holds for an instance not obtained through
        // valueOf.
        return this == obj || obj instanceof EntityType && _name.equals(((EntityType) obj)._name);
    }

    @Override
    public String toString() {
        return _name;
    }
}
