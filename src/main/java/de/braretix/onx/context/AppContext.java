package de.braretix.onx.context;

import de.braretix.onx.appswitcher.shared.model.CoreApp;

import javax.annotation.CheckForNull;

import jsinterop.annotations.JsMethod;

public final class AppContext {

    private AppContext() {
        // prevent accidental instantiation
    }

    @CheckForNull
    @JsMethod(namespace = "justContext")
    public static native String getAppName(String core);

    @CheckForNull
    public static String getAppName(final CoreApp core) {
        // Looks up by the app's simple name, so two apps sharing a simple name resolve to the same
        // entry.
        return getAppName(core.getSimpleName());
    }

    /**
     * @return {@code true} if the app is available, {@code false} if not.
     */
    public static boolean isAppAvailable(final CoreApp core) {
        // Null from the native lookup is the only signal that the app is missing, so any non-null
        // name, even empty, counts as available.
        return getAppName(core) != null;
    }

}
