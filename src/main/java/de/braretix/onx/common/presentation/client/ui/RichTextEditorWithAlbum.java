package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.Composite;

import de.braretix.gwt.ckeditor.CKEditor;
import de.braretix.gwt.ckeditor.RichTextEditor;
import de.braretix.gwt.i18n.dynamic.client.LocaleInfo;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.editor.JustEditorPluginHandler;
import de.braretix.onx.common.presentation.client.ui.editor.impl.EmptyJustEditorPluginHandler;
import de.braretix.onx.container.shared.model.GlobalId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A CKEditor whose image dialog uploads into the album of the parent item (and whose link dialog
 * offers the internal links); without parent the plugins do nothing.
 */
public class RichTextEditorWithAlbum extends Composite {

    private final RichTextEditor _editor;

    public RichTextEditorWithAlbum(@Nullable final GlobalId parentId, @Nonnull final String width, @Nonnull final String height,
            @Nonnull final ClientFactory clientFactory) {
        _editor = new RichTextEditor(width, height);
        _editor.setLanguage(LocaleInfo.getCurrentLocaleName().trim());
        // The handler is chosen once here, and the listener below binds whichever one was picked.
        final JustEditorPluginHandler pluginHandler = parentId != null
                ? clientFactory.editorClientFactory().getEditorPluginHandler(parentId)
                : EmptyJustEditorPluginHandler.INSTANCE;
        // The width is read when the instance is ready, not here. Before attachment getOffsetWidth
        // returns 0.
        _editor.addInstanceReadyListener(new CKEditor.CKEditorListener() {
            @Override
            public void handleEvent(final CKEditor instance) {
                // inserted images are limited to the width of the editor
                pluginHandler.bindToEditor(instance, getOffsetWidth());
            }
        });
        initWidget(_editor);
        // the CKEditor replaces the text area once this widget is attached
        _editor.init();
    }

    @Nonnull
    public String getHTML() {
        final String html = _editor.getHTML();
        // A null from the editor becomes an empty string, so callers never get null.
        return html != null ? html : "";
    }

    public void setHTML(@Nonnull final String html) {
        _editor.setHTML(html);
    }
}
