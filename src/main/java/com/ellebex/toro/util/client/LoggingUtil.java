package com.ellebex.toro.util.client;

import com.ellebex.toro.client.mediator.Callback;

import de.braretix.onx.common.shared.model.HostPropertiesBean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * @NonNLS
 */
public class LoggingUtil {

    /**
     * Whether logging is enabled, taken from the testing system flag of the host properties. As long as the host
     * properties are not loaded, this is null and all messages are logged.
     */
    private static Boolean _loggingEnebled = null;

    /**
     * Keeps only the part after the last dot, for example "com.a.Foo" becomes "Foo: msg". A null
     * message is printed as "null".
     */
    private static String buildFullMessage(final Object obj, final String message) {
        final String typeName = getTypeName(obj);
        return typeName.substring(typeName.lastIndexOf('.') + 1) + ": " + (message != null ? message : "null");
    }

    /**
     * Extracts the type name from an instance of Class, Class or instance of Object.
     */
    @Nonnull
    private static String getTypeName(@Nullable Object obj) {
        if (obj == null) {
            return "null";
        } else {
            // A Class argument logs the class's own simple name rather than "Class", so static
            // callers can pass Foo.class.
            if (obj instanceof Class) {
                return ((Class<?>) obj).getSimpleName();
            } else {
                return obj.getClass().getName();
            }
        }
    }

    /**
     * Logs only when a console with debug exists. The level string picks the console method, so
     * it must name one that consoles have.
     */
    private static native void callNativeLogger(final String level, final String text) /*-{
		if (window.console && window.console.debug)
			$wnd.console[level](text);
    }-*/;

    /**
     * Caches the testing-system flag once the host properties have loaded. Until then the flag
     * stays null and every message is logged.
     */
    private static void assertLoggingEnabled(final Callback callback) {
        if (_loggingEnebled == null) {
            final HostPropertiesBean hostproperties = HostPropertiesMediator.getHostPropertiesBean();

            if (hostproperties != null) {
                _loggingEnebled = hostproperties.isTestingSystem();
            }
        }

        // Once cached, the flag is never re-read, so non-testing systems log nothing after that
        // point.
        if (_loggingEnebled == null || _loggingEnebled.booleanValue()) {
            callback.call();
        }
    }

    public static void debug(final Object caller, final String message) {
        assertLoggingEnabled(new Callback() {
            @Override
            public void call() {
                callNativeLogger("debug", buildFullMessage(caller, message));
            }
        });
    }

    public static void info(final Object caller, final String message) {
        assertLoggingEnabled(new Callback() {
            @Override
            public void call() {
                callNativeLogger("info", buildFullMessage(caller, message));
            }
        });
    }

    public static void log(final Object caller, final String message) {
        assertLoggingEnabled(new Callback() {
            @Override
            public void call() {
                callNativeLogger("log", buildFullMessage(caller, message));
            }
        });
    }

    public static void warn(final Object caller, final String message) {
        assertLoggingEnabled(new Callback() {
            @Override
            public void call() {
                callNativeLogger("warn", buildFullMessage(caller, message));
            }
        });
    }

    public static void error(final Object caller, final String message) {
        assertLoggingEnabled(new Callback() {
            @Override
            public void call() {
                callNativeLogger("error", buildFullMessage(caller, message));
            }
        });
    }

    /**
     * Appends the exception message and one stack frame per line to the caller's message. A null
     * message here throws, unlike the other overloads.
     */
    public static void error(final Object caller, final String message, final @Nonnull Throwable e) {
        assertLoggingEnabled(new Callback() {
            @Override
            public void call() {
                StringBuilder output = new StringBuilder(message).append("\n");

                output.append(e.getMessage() + ":\n");

                for (Object line : e.getStackTrace()) {
                    output.append(line);
                    output.append("\n");
                }

                callNativeLogger("error", buildFullMessage(caller, output.toString()));
            }
        });
    }

    public static void fatal(final Object caller, final String message) {
        assertLoggingEnabled(new Callback() {
            @Override
            public void call() {
                callNativeLogger("error", buildFullMessage(caller, message));
            }
        });
    }

    @Deprecated
    public static native void alert(final String message) /*-{
		if (window.console && window.console.debug)
			$wnd.alert(message);
    }-*/;

    /**
     * @deprecated Do not forget to remove :-) Expensive.
     */
    @Deprecated
    public static native void profile(String label) /*-{
		if (window.console && window.console.debug) {
			$wnd.console.profile(label);
		}
    }-*/;

    /**
     * @deprecated Do not forget to remove :-) Expensive.
     */
    @Deprecated
    public static native void profileEnd(String label) /*-{
		if (window.console && window.console.debug) {
			$wnd.console.profileEnd(label);
		}
    }-*/;

    public static native void trace() /*-{
		if (window.console && window.console.debug) {
			$wnd.console.trace();
		}
    }-*/;

    /**
     * Runs the callback under the same rule as logging, useful for debug-only work.
     */
    public static void callWhenLoggingEnabled(final Callback callback) {
        assertLoggingEnabled(callback);
    }

    /**
     * @deprecated Do not forget to remove :-) Expensive.
     */
    @Deprecated
    public static native void startDebugger() /*-{
		debugger;
    }-*/;

    /**
     * @deprecated Do not forget to remove :-) Expensive.
     */
    @Deprecated
    public static native void time(final String label) /*-{
		if (window.console && window.console.debug)
			$wnd.console.time(label);
    }-*/;

    /**
     * @deprecated Do not forget to remove :-) Expensive.
     */
    @Deprecated
    public static native void timeEnd(final String label) /*-{
		if (window.console && window.console.debug)
			$wnd.console.timeEnd(label);
    }-*/;
}
