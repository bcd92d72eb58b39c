/*
 * Produces random identifier strings in the 8-4-4-4-12 dash-separated layout of a UUID, using a
 * JavaScript object that is created once and shared by every call to generate().
 */
package de.braretix.onx.common.presentation.client;

import com.google.gwt.core.client.JavaScriptObject;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

public final class ClientUUID {
    private ClientUUID() {
    }

    @ParametersAreNonnullByDefault
    private static class UUIDGenerator extends JavaScriptObject {

        protected UUIDGenerator() {
        }

        /**
         * s(l) takes Math.random() in base 36 (for example "0.k3f9x…") and pads it with zeros in
         * case the random string is short. The slice then drops the leading "0." and keeps l
         * characters, so each group is built from 0-9 and a-z rather than from hex digits.
         */
        private final native void init() /*-{
            var self = this;

            self.generate = function () {
                function s(l) {
                    return (Math.random().toString(36) + '00000000000000000').slice(2, l + 2);
                }

                return [s(8), s(4), s(4), s(4), s(12)].join('-');
            }

        }-*/;

        public final native String generate() /*-{
            return this.generate();
        }-*/;

        @Nonnull
        public static UUIDGenerator create() {
            // Casts a plain empty JavaScript object to this overlay type. init() must run before
            // generate(), because it is what attaches the generate function.
            final UUIDGenerator UUIDGenerator = JavaScriptObject.createObject().cast();
            UUIDGenerator.init();

            return UUIDGenerator;
        }
    }

    private static final UUIDGenerator GENERATOR = UUIDGenerator.create();

    public static String generate() {
        return GENERATOR.generate();
    }
}
