/*
 * Collects CKEditor configuration entries in one JavaScript object per editor. The constructor
 * turns off startup focus, each setter overwrites one or two properties, and subclasses read the
 * finished object through getConfig. Each getConfig call also writes the z-index and title entries
 * again.
 */
package de.braretix.gwt.ckeditor;

import com.ellebex.toro.util.client.JavascriptUtil;
import com.google.gwt.core.client.JavaScriptObject;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Base class for editors which hold a ckeditor configuration.
 */
@ParametersAreNonnullByDefault
public abstract class AbstractConfigurableEditor implements ConfigurableEditor {

    /**
     * Created once and shared by every setter and getConfig; setting the same key again replaces
     * its earlier value.
     */
    private final JavaScriptObject _config = JavaScriptObject.createObject();

    /**
     * Creates an instance.
     */
    public AbstractConfigurableEditor() {
        JavascriptUtil.setProperty(_config, "startupFocus", false);
    }

    @Override
    public void setToolbar(final String toolbar) {
        JavascriptUtil.setProperty(_config, "toolbar", "Custom");
        // The toolbar string is stored as parsed JSON under toolbar_Custom, and toolbar is set to
        // "Custom" so that definition is selected.
        JavascriptUtil.setPropertyJSONInsecure(_config, "toolbar_Custom", toolbar);
    }

    @Override
    public void setLanguage(final String language) {
        JavascriptUtil.setProperty(_config, "language", language);
    }

    @Override
    public void setTabIndex(final int tabIndex) {
        // Stored as a string, so a tab index of 3 becomes "3".
        JavascriptUtil.setProperty(_config, "tabIndex", String.valueOf(tabIndex));
    }

    @Override
    public void setFilebrowserUploadUrl(final String url) {
        JavascriptUtil.setProperty(_config, "filebrowserUploadUrl", url);
    }

    /**
     * @return the configuration of the ckeditor.
     */
    @Nonnull
    protected JavaScriptObject getConfig() {
        // Rewritten on every call, so these two entries override any earlier value for the same
        // keys.
        JavascriptUtil.setProperty(_config, "baseFloatZIndex", "1041");
        JavascriptUtil.setProperty(_config, "title", "");

        return _config;
    }

}
