package de.braretix.gwt.ckeditor;

import com.ellebex.toro.util.client.JavascriptUtil;
import com.ellebex.toro.util.client.LoggingUtil;
import com.google.gwt.core.client.Callback;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.ScriptInjector;
import com.google.gwt.uibinder.client.UiConstructor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.TextArea;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a CKEDITOR instance, and modifies its behavior for toro usage a bit.
 *
 * <p>Usage: <pre>
 *   RichTextEditor rte = new RichTextEditor("100%", "200px");
 *   root.add(rte, ...);
 *   rte.setHTML(...);
 *   rte.init(); // convert to ckeditor
 *   String html = rte.getHTML();
 * </pre>
 */
public class RichTextEditor extends Composite {

    /** Fix iframe elements dimensions after is it loaded */
    private static final CKEditor.CKEditorListener FIX_IFRAME_CHROME_LISTENER =
        new CKEditor.CKEditorListener() {
            @Override
            public native void handleEvent(final CKEditor instance) /*-{
                // Firing a resize on edited iframe inside CK editor to
                // force Chrome to render its content
                if (instance && instance.window && instance.window.$) {
                    var win = instance.window.$;
                    var evt = win.document.createEvent('UIEvents');
                    evt.initUIEvent('resize', true, false, win, 0);
                    win.dispatchEvent(evt);
                }
            }-*/;
    };

    /**
     * This flag is separate from the one in CKEditor, so loading through one class does not mark
     * the script loaded for the other.
     */
    private static boolean _ckScriptLoaded = false;

    private final TextArea _textarea = new TextArea();
    /**
     * This stays null until init() has run, the widget is attached and the script has loaded.
     * Until then the getters and setters work on _html.
     */
    private CKEditor _ckEditor = null;
    /**
     * This holds content until the editor exists. It is cleared to null once the content has been
     * handed to the editor.
     */
    private String _html = "";
    private JavaScriptObject _config = null;
    private final String _width;
    private final String _height;

    private boolean _initCalled = false;
    private boolean _enterModeBR = false;
    private final List<CKEditor.CKEditorListener> _onInstanceReadyListeners =
        new ArrayList<CKEditor.CKEditorListener>();
    private final List<CKEditor.CKEditorListener> _onCouldNotLoadListeners =
        new ArrayList<CKEditor.CKEditorListener>();

    /**
     * Creates an instance.
     * @param width the initial width.
     * @param height the initial height.
     */
    @UiConstructor
    public RichTextEditor(final String width, final String height) {
        _width = width;
        _height = height;

        // The textarea gets the same size as the editor so the layout does not jump when it is
        // replaced.
        _textarea.setSize(_width, _height);

        // create config with width and height
        _config = JavaScriptObject.createObject();
        JavascriptUtil.setProperty(_config, "width", _width);
        JavascriptUtil.setProperty(_config, "height", _height);

        initWidget(_textarea);

        // This is registered first, so it runs before any listener added later.
        addInstanceReadyListener(FIX_IFRAME_CHROME_LISTENER);
    }

    /**
     * Initialize the ckeditor.
     * You must call this method once, and can then edit the ckeditor
     * and get html content. The editor is created once this widget is attached.
     */
    public void init() {
        // The flag must be set before replace(), which does nothing unless init was called. Either
        // init or onLoad, whichever comes last, creates the editor.
        _initCalled = true;
        replace();
    }

    /**
     * Set the toolbar buttons of the editor.
     * This value will set "toolbar_Custom" and "toolbar" JavaScript config entries.
     * @param toolbar a comma separated list of button ids or names.
     */
    public void setToolbar(final String toolbar) {
        JavascriptUtil.setProperty(_config, "toolbar", "Custom");
        // The toolbar string is parsed as JSON and must be valid.
        JavascriptUtil.setPropertyJSONInsecure(_config, "toolbar_Custom", toolbar);
    }

    /**
     * Set the "language" config entry of the ckeditor.
     * @param language the new langauge.
     */
    public void setLanguage(final String language) {
        JavascriptUtil.setProperty(_config, "language", language);
    }

    /**
     * Set the "tabIndex" config entry of the ckeditor - which does not change the tab index of the
     * TextArea widget.
     * @param tabIndex the new tab index.
     */
    public void setTabIndex(final int tabIndex) {
        // This only affects the CKEditor config. It takes effect only if called before the editor
        // is created.
        JavascriptUtil.setProperty(_config, "tabIndex", String.valueOf(tabIndex));
    }

    /**
     * Don't use {@code <p>} for new Lines, but {@code <br>}.
     */
    public native void setEnterModeBR() /*-{
        this.@de.braretix.gwt.ckeditor.RichTextEditor::_enterModeBR = true;
        if ($wnd.CKEDITOR) {
            this.@de.braretix.gwt.ckeditor.RichTextEditor::_config.enterMode = $wnd.CKEDITOR.ENTER_BR;
        }
    }-*/;

    /**
     * Set the HTML content of the ckeditor. If you call this before {@link #init()} was called,
     * the html content will be set when the editor is initialized.
     * @param html the html content.
     */
    public void setHTML(final String html) {
        // Before the editor exists, the content is buffered and applied in
        // initCkEditorSuccessCallback.
        if (_ckEditor == null) {
            _html = html;
        } else {
            _ckEditor.setData(html);
        }
    }

    /**
     * @return current html content of the ckeditor.
     */
    public String getHTML() {
        return _ckEditor == null ? _html : _ckEditor.getData();
    }

    /**
     * @return if data has been changed since last call to {@link #resetDirty()}.
     *         Returns false if the editor is not yet created.
     */
    public boolean checkDirty() {
        return _ckEditor == null ? false : _ckEditor.checkDirty();
    }

    /**
     * Reset the "isDirty" flag.
     */
    public void resetDirty() {
        if (_ckEditor != null) {
            _ckEditor.resetDirty();
        }
    }

    /**
     * Add a listener which is notified when the ckeditor was created.
     * @param listener
     */
    public void addInstanceReadyListener(final CKEditor.CKEditorListener listener) {
        _onInstanceReadyListeners.add(listener);
    }

    /**
     * Add a listener which is notified when the ckeditor could not have loaded.
     * @param listener
     */
    public void addCouldNotLoadListener(final CKEditor.CKEditorListener listener) {
        _onCouldNotLoadListeners.add(listener);
    }

    /**
     * Replace textarea of this component with a CKEDITOR instance and replace its html content.
     */
    private void replace() {
        // This guard stops a second editor from being created when both init and onLoad call in.
        if (_ckEditor == null && _initCalled && isAttached()) {
            if (!_ckScriptLoaded) {
                // A second call before the 'loaded' event injects the script again and creates
                // another pending callback.
                ScriptInjector.fromUrl("/toro/ckeditor/ckeditor.js")
                        .setWindow(ScriptInjector.TOP_WINDOW).setCallback(new Callback<Void, Exception>() {
                            @Override
                            public void onSuccess(final Void result) {
                                CKEditor.onLoaded(new CKEditor.LoadListener() {
                                    @Override
                                    @SuppressFBWarnings(
                                            value = "ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD",
                                            justification = "single threaded javascript access")
                                    public void handleLoad() {
                                        _ckScriptLoaded = true;
                                        initCkEditorSuccessCallback();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(final Exception caught) {
                                // Could-not-load listeners are not notified here; only a failed
                                // replace notifies them.
                                LoggingUtil.error(this, "ckeditor.js could not be loaded");
                            }
                        }).inject();
            } else {
                initCkEditorSuccessCallback();
            }
        }
    }

    private void initCkEditorSuccessCallback() {
        // A null result means CKEditor was not in the 'loaded' state. Listeners then get null and
        // the textarea stays in place.
        if (_enterModeBR) {
            setEnterModeBR();
        }
        _ckEditor = CKEditor.replace(_textarea.getElement(), _config);
        if (_ckEditor == null) {
            for (final CKEditor.CKEditorListener l : _onCouldNotLoadListeners) {
                l.handleEvent(null);
            }
            return;
        }
        // The buffered content is applied right away, and later setHTML calls go straight to the
        // editor.
        _ckEditor.setData(_html);
        _html = null;
        // Listeners are read when instanceReady fires, so listeners added before that event are
        // still called.
        _ckEditor.on("instanceReady", new CKEditor.CKEditorListener() {
            @Override
            public void handleEvent(final CKEditor instance) {
                for (final CKEditor.CKEditorListener l : _onInstanceReadyListeners) {
                    l.handleEvent(instance);
                }
            }
        });
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        replace();
    }

}
