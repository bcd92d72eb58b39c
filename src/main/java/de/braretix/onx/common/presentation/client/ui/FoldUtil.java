/*
 * Java entry points to a JavaScript fold helper. A static initializer injects foldUtil.js into the
 * top window when the class is initialized. Each native method then forwards its element to the
 * matching $wnd.DomUtil function.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.ScriptInjector;
import com.google.gwt.dom.client.Element;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.TextResource;

import javax.annotation.Nonnull;

public class FoldUtil {

    public interface FoldUtilBundle extends ClientBundle {

        @Source("foldUtil.js")
        @Nonnull
        TextResource foldUtil();

    }

    public interface OpenCallback {
        void onOpen(@Nonnull Element elem);
    }

    static {
        final FoldUtilBundle bundle = GWT.create(FoldUtilBundle.class);
        // Injecting into $wnd, not the GWT module frame, puts DomUtil where the natives look for
        // it; class initialization runs this before any static native call.
        ScriptInjector.fromString(bundle.foldUtil().getText()).setWindow(rootWindow()).inject();
    }

    @Nonnull
    private static native JavaScriptObject rootWindow() /*-{
		return $wnd;
    }-*/;

    public static native void makeFoldable(@Nonnull final Element parent) /*-{
		$wnd.DomUtil.makeFoldable(parent);
    }-*/;

    /**
     * Hands the Java callback object to the script as it is, together with the element it belongs
     * to.
     */
    public static native void setOpenCallback(@Nonnull final Element parent, @Nonnull final OpenCallback cb) /*-{
		$wnd.DomUtil.setOpenCallback(parent, cb);
    }-*/;

    public static native void removeOpenCallback(@Nonnull final Element parent) /*-{
		$wnd.DomUtil.removeOpenCallback(parent);
    }-*/;

    public static native void openParents(@Nonnull final Element parent) /*-{
		$wnd.DomUtil.openParentsOf(parent);
    }-*/;

}
