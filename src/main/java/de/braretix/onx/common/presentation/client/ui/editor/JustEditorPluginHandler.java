package de.braretix.onx.common.presentation.client.ui.editor;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArrayString;

import de.braretix.gwt.ckeditor.CKEditor;

import javax.annotation.Nullable;

/**
 * Serves the dialogs of the editor plugins (image and link selection) of a CKEditor instance; the
 * plugins call back into the editor through the given JavaScript callbacks.
 */
public interface JustEditorPluginHandler {

    /**
     * Opens the dialog to insert a new image (src null) or to edit the attributes of an existing one.
     */
    void openPicSelectPopup(@Nullable String src, String width, String height, String hspace, String vspace, String border,
            String align, String alt, JavaScriptObject insertPicCallback, JavaScriptObject cancelCallback);

    /**
     * Opens the dialog to choose a link target; the anchors of the edited text can be linked too.
     */
    void openLinkSelectPopup(@Nullable String oldHref, JsArrayString anchors, JavaScriptObject linkCallback,
            JavaScriptObject cancelCallback);

    /**
     * Connects the plugins of the editor to this handler; width is the largest width of an inserted
     * image.
     */
    void bindToEditor(CKEditor editor, int width);
}
