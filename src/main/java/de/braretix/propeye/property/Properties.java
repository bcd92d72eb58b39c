package de.braretix.propeye.property;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marker of an interface whose methods return texts looked up by key (the key prefix of the
 * interface followed by the method name) through a
 * {@link de.braretix.propeye.factory.PropertiesProxyFactory}.
 */
public interface Properties {

    /**
     * Prefix of the keys of all methods of the interface.
     */
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface KeyPrefix {
        /**
         * Joined to the method name without a separator: "app." and "save" give "app.save".
         * Runtime retention lets the factory read it.
         */
        String value();
    }

    /**
     * Text used when no text is stored for the key.
     */
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    @interface DefaultValue {
        /**
         * Only used when neither the text with nor the text without dimension is stored.
         */
        String value();
    }

    /**
     * Describes the text for translators.
     */
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.METHOD, ElementType.TYPE})
    @interface Description {
        // PropertiesProxyFactory does not read it.
        String value();
    }
}
