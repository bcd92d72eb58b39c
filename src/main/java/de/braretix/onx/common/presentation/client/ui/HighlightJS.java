/*
 * Highlights the code blocks ("pre code") inside a DOM element with highlight.js, which is loaded
 * on first need by injecting its script into the top window. Elements that arrive before the
 * library is available go into a static queue. The queue is drained once the injection callback
 * reports success. A failed load resets the state, so the next queued element triggers a fresh
 * injection attempt. All state is static and shared across callers, relying on single-threaded
 * JavaScript execution.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.core.client.Callback;
import com.google.gwt.core.client.ScriptInjector;
import com.google.gwt.dom.client.Element;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nonnull;

public class HighlightJS {
    /**
     * Load lifecycle: NOT_LOADED moves to LOADING when injection starts, then to LOADED on success
     * or back to NOT_LOADED on failure.
     */
    private enum CodeState {
        NOT_LOADED,
        LOADING,
        LOADED
    }

    private static final String HIGHLIGHT_JS_URL = "/toro/ckeditor/plugins/codesnippet/lib/highlight/highlight.pack.js";

    /**
     * Elements with no "pre code" descendants return early and are never queued. If $wnd.hljs
     * exists the element is highlighted at once; otherwise it is queued and loading is started if
     * needed.
     */
    public static native void highlightCodeBlocksInElement(final @Nonnull Element e) /*-{
        var blocks = e.querySelectorAll('pre code');
        if (blocks.length === 0) {
            return;
        }
        // queue the element until highlight.js has been loaded
        if (!(typeof $wnd.hljs !== 'undefined' && $wnd.hljs !== null)) {
            @de.braretix.onx.common.presentation.client.ui.HighlightJS::queueHighlightElement(Lcom/google/gwt/dom/client/Element;)(e);
            return;
        }
        @de.braretix.onx.common.presentation.client.ui.HighlightJS::highlightElement(Lcom/google/gwt/dom/client/Element;)(e);

    }-*/;

    /**
     * Elements waiting for the library. After a failed load they stay here and are highlighted
     * once a later attempt succeeds.
     */
    private static List<Element> _queue = new LinkedList<Element>();
    private static CodeState _codeState = CodeState.NOT_LOADED;

    private static void queueHighlightElement(final @Nonnull Element e) {
        _queue.add(e);
        workOnQueue();
    }

    private static void workOnQueue() {
        // In the LOADING case nothing happens, because the element is already queued and the
        // success callback will drain the queue.
        switch (_codeState) {
            case NOT_LOADED:
                _codeState = CodeState.LOADING;

                ScriptInjector.fromUrl(HIGHLIGHT_JS_URL)
                    .setWindow(ScriptInjector.TOP_WINDOW)
                    .setCallback(new Callback<Void, Exception>() {
                        @SuppressFBWarnings(value = "ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD",
                                justification = "single threaded javascript access")
                        @Override
                        public void onSuccess(final Void result) {
                            _codeState = CodeState.LOADED;
                            // Re-entering with state LOADED runs the draining branch for
                            // everything queued during the load.
                            workOnQueue();
                        }

                        @SuppressFBWarnings(value = "ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD",
                                justification = "single threaded javascript access")
                        @Override
                        public void onFailure(final Exception reason) {
                            // The queue is left intact; the next queueHighlightElement call starts
                            // another injection.
                            _codeState = CodeState.NOT_LOADED;
                        }
                    })
                    .inject();
                break;
            case LOADING:
                break;
            case LOADED:
                for (Element e : _queue) {
                    HighlightJS.highlightElement(e);
                }
                // Cleared after the loop rather than during it, so the list is not modified while
                // being iterated.
                _queue.clear();
                break;
        }
    }

    /**
     * Requires $wnd.hljs to be defined and calls highlightBlock on each matching block in document
     * order.
     */
    private static native void highlightElement(final @Nonnull Element e) /*-{
        var blocks = e.querySelectorAll('pre code');
        for (var i = 0; i < blocks.length; i = i + 1) {
            $wnd.hljs.highlightBlock(blocks[i]);
        }
    }-*/;

}
