/*
 * Contract for widgets whose editor tab index, language, toolbar and file-browser upload URL can
 * be set.
 */
package de.braretix.gwt.ckeditor;

import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ConfigurableEditor extends IsWidget {

    void setTabIndex(final int tabIndex);

    void setLanguage(final String language);

    void setToolbar(final String toolbar);

    void setFilebrowserUploadUrl(String url);

}
