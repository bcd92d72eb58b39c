package de.braretix.onx.wikieditor.presentation.client.ui;

import com.google.gwt.safehtml.shared.SafeHtml;

import javax.annotation.Nonnull;

/**
 * View for showing a specific version of a page as a pop-up dialog
 *
 */
public interface WikiFullscreenView {

    /**
     * Content is passed as SafeHtml so it is not escaped again.
     */
    void setContent(@Nonnull SafeHtml content);

    void show();

    void hide();

    interface Presenter {
    }
}
