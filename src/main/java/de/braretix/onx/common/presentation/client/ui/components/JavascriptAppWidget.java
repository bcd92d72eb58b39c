/*
 * Hosts a JavaScript app inside an empty HTMLPanel. On attach it calls the app object's initDomEl
 * with this widget's element and the options, and keeps the returned instance. On detach it calls
 * removeFromDom on that instance and drops it. Options set while attached are pushed to the
 * running instance through updateProps. Options set while detached are only stored and passed at
 * the next attach.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Simple widget to bootstrap a JavaScript app into its element
 */
@ParametersAreNonnullByDefault
public class JavascriptAppWidget extends Composite {
    private final JavaScriptObject _javascriptClass;
    /**
     * Non-null only between onLoad and onUnload.
     */
    private JavaScriptObject _javascriptAppInstance = null;
    private JavaScriptObject _options = null;
    private final HTMLPanel _container = new HTMLPanel("");

    public JavascriptAppWidget(JavaScriptObject reactAppObject, @Nullable JavaScriptObject options) {
        super();
        _javascriptClass = reactAppObject;
        _options = options;
        initWidget(_container);
    }

    public void setOptions(final JavaScriptObject options) {
        _options = options;
        // While detached there is no instance to update; the stored options take effect at the
        // next onLoad.
        if (_javascriptAppInstance != null) {
            updateOptions(_javascriptAppInstance, getElement(), _options);
        }
    }

    private static native void updateOptions(final JavaScriptObject javascriptAppInstance, final Element element, final JavaScriptObject options) /*-{
        javascriptAppInstance.updateProps(element, options);
    }-*/;

    @Override
    protected void onLoad() {
        // Every attach creates a fresh instance from the class object, so re-attaching after an
        // unload starts over with the latest options.
        _javascriptAppInstance = initApp(_javascriptClass, getElement(), _options);
    }

    @Override
    protected void onUnload() {
        if (_javascriptAppInstance != null) {
            removeApp(_javascriptAppInstance);
            _javascriptAppInstance = null;
        }
    }

    @CheckForNull
    public JavaScriptObject getJavascriptAppInstance() {
        return _javascriptAppInstance;
    }

    @Nonnull
    protected HTMLPanel getContainer() {
        return _container;
    }

    private static native void removeApp(final JavaScriptObject javascriptClass) /*-{
        javascriptClass.removeFromDom();
    }-*/;

    @Nonnull
    private static native JavaScriptObject initApp(final JavaScriptObject javascriptClass, Element element, @Nullable JavaScriptObject options) /*-{
        return javascriptClass.initDomEl(element, options);
    }-*/;

}
