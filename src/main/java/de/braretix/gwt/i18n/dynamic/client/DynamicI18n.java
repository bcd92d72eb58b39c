package de.braretix.gwt.i18n.dynamic.client;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Dynamic i18n: Constants and Messages interfaces whose texts the client reads at run time from a
 * host page dictionary (one per interface) that the server writes for the user's locale.
 */
public final class DynamicI18n {

    /**
     * This class only holds the annotation and is never instantiated.
     */
    private DynamicI18n() {
    }

    /**
     * Name of the host page dictionary of an i18n interface; without it the simple name of the
     * interface is used.
     */
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface DynamicI18nDictionaryName {
        /**
         * RUNTIME retention is needed because the server reads this through Class.getAnnotation.
         */
        String value();
    }
}
