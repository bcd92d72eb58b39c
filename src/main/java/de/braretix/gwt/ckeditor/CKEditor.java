package de.braretix.gwt.ckeditor;

import com.ellebex.toro.util.client.LoggingUtil;
import com.google.gwt.core.client.Callback;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.ScriptInjector;
import com.google.gwt.dom.client.Element;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * An overlay type for the CKEditor JavaScript API.
 */
@ParametersAreNonnullByDefault
public class CKEditor extends JavaScriptObject {
    private static boolean _ckScriptLoaded = false;

    /**
     * Overlay type constructor.
     */
    protected CKEditor() {
        // protected constructor is needed as only protected constructors are allowed in
        // subclasses of JavaScriptObject
    }

    /**
     * Returns null when the CKEDITOR status is set but is not 'loaded', so callers must check for
     * null before using the result.
     */
    @SuppressWarnings("unused")
    public static native CKEditor replace(final Element element, final JavaScriptObject config) /*-{
        if ($wnd.CKEDITOR.status && $wnd.CKEDITOR.status != 'loaded') {
            return null;
        }
        return $wnd.CKEDITOR.replace(element, config);
    }-*/;

    /**
     * When num is 1, all content is selected after the current event loop turn, once the inline
     * editor exists. Any other value leaves the selection alone.
     */
    public static native CKEditor inline(final String id, final JavaScriptObject config, final int num) /*-{
        var editor = $wnd.CKEDITOR.inline(id, config);
        if (num == 1) {
            setTimeout(function() {
                editor.execCommand("selectAll");
            }, 0);
        }
        return editor;
    }-*/;

    /**
     * @return html data.
     */
    public final native String getData() /*-{
                                         return this.getData();
                                         }-*/;

    /**
     * Returns whatever the JavaScript setData returns, so callers should not rely on the value.
     */
    public final native String setData(String data) /*-{
                                                    return this.setData(data);
                                                    }-*/;

    /**
     * @return is data dirty?
     */
    public final native boolean checkDirty() /*-{
                                             return this.checkDirty();
                                             }-*/;

    /**
     * Reset dirty marker.
     */
    public final native void resetDirty() /*-{
                                          this.resetDirty();
                                          }-*/;

    /**
     * Destroy the editor.
     */
    public final native void destroy() /*-{
                                       this.destroy();
                                       }-*/;

    /**
     * This is the bridge called from JSNI in on(). Its signature must match the JSNI reference
     * string, or the callback breaks.
     */
    private static void callListener(final CKEditorListener listener, final CKEditor instance) {
        listener.handleEvent(instance);
    }

    /**
     * This is the bridge called from JSNI in onLoaded(). Its signature must match the JSNI
     * reference string.
     */
    private static void callLoadListener(final LoadListener listener) {
        listener.handleLoad();
    }

    /**
     * Register a listener for the given event.
     *
     * @param event
     *          the name of the event to register.
     * @param listener
     *          the listener to notify when the event occurrs.
     */
    public final native void on(String event, CKEditorListener listener) /*-{
                                                                        this.on(event, function(evt) { @de.braretix.gwt.ckeditor.CKEditor::callListener(Lde/braretix/gwt/ckeditor/CKEditor$CKEditorListener;Lde/braretix/gwt/ckeditor/CKEditor;)(listener, evt.editor); });
                                                                        }-*/;

    /**
     * This only reacts to a 'loaded' event fired after registration, so it must be registered
     * before CKEditor finishes loading.
     */
    public static native void onLoaded(LoadListener listener) /*-{
                                                              $wnd.CKEDITOR.on('loaded',function(){ @de.braretix.gwt.ckeditor.CKEditor::callLoadListener(Lde/braretix/gwt/ckeditor/CKEditor$LoadListener;)(listener); });
                                                              }-*/;

    /**
     * @return the ckeditor container element, to change size/position/etc.
     */
    public final Element getContainer() {
        // Null passes through if the editor has no ui yet, because the JSNI returns a falsy value.
        return Element.as(getContainerInternal());
    }

    /**
     * Returns the body of the editable "contents" space, not the outer chrome.
     */
    private final native JavaScriptObject getContainerInternal() /*-{
                                                                return this.ui && this.ui.space("contents").getDocument().getBody().$;
                                                                }-*/;

    public final native void focus() /*-{
        this.focus();
    }-*/;

    /**
     * Load the ckeditor script.
     *
     * @param callback
     *          called when the script is loaded (or failed to load).
     */
    public static void withCkEditor(final CkEditorScriptLoadedCallback callback) {
        // The flag is set only after the 'loaded' event. Calls made while a load is in flight
        // inject the script again.
        // the host page may have loaded the script already, and then its 'loaded' event is past
        if (!_ckScriptLoaded && !isScriptLoaded()) {
            ScriptInjector.fromUrl("/toro/ckeditor/ckeditor.js")
                    .setWindow(ScriptInjector.TOP_WINDOW).setCallback(new Callback<Void, Exception>() {
                        @Override
                        public void onSuccess(final Void result) {
                            CKEditor.onLoaded(new LoadListener() {
                                @Override
                                @SuppressFBWarnings(
                                        value = "ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD",
                                        justification = "single threaded javascript access")
                                public void handleLoad() {
                                    // This is set before notifying, so a callback that calls
                                    // withCkEditor again is served directly.
                                    _ckScriptLoaded = true;
                                    callback.onScriptLoaded();
                                }
                            });
                        }

                        @Override
                        public void onFailure(final Exception caught) {
                            // On failure the flag stays false, so a later call retries the
                            // injection.
                            LoggingUtil.error(this, "ckeditor.js could not be loaded");
                            callback.onError();
                        }
                    }).inject();
        } else {
            callback.onScriptLoaded();
        }
    }

    private static native boolean isScriptLoaded() /*-{
        return !!$wnd.CKEDITOR && $wnd.CKEDITOR.status === 'loaded';
    }-*/;

    /**
     * Notified when the ckeditor script is loaded into the page.
     */
    public interface LoadListener {

        /**
         * Notified when the the ckeditor script is loaded into the page.
         */
        void handleLoad();

    }

    /**
     * Listener for called when a ckeditor instance fires a specific js event.
     */
    public interface CKEditorListener {

        /**
         * Notified when a ckeditor fires a specific js event.
         *
         * @param instance
         *          the ckeditor instance, may be <code>null</code>.
         */
        void handleEvent(@Nullable CKEditor instance);

    }

    /**
     * Callback for when the script is loaded.
     */
    public interface CkEditorScriptLoadedCallback {
        void onScriptLoaded();

        void onError();
    }

}
