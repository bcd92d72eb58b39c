/*
 * In-place HTML editor whose display is a UserGeneratedHtml and whose edit panel receives a
 * RichTextEditorWithAlbum on the first setEditValue. The editor takes the parent id, width and
 * height current at creation. Later setter calls take effect only after clearEditor forces a
 * rebuild. Validation rejects blank content when forceText is on, and rejects content longer than
 * 250,000 characters.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.user.client.ui.FlowPanel;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.wikieditor.shared.i18n.WikiEditorMessages;

import javax.annotation.Nonnull;

public class InPlaceRichTextEditor
extends AbstractInPlaceEdit<String> {

    private static final WikiEditorMessages WIKI_EDITOR_MSG = I18nMediator.WIKI_EDITOR_MSG;
    private final UserGeneratedHtml _show;
    private final ClientFactory _clientFactory;
    private RichTextEditorWithAlbum _editor = null;
    private final FlowPanel _edit = new FlowPanel();
    private String _editWidth = "300px";
    private String _editHeight = "120px";
    private GlobalId _parentId;
    private boolean _forceText = false;
    private String _forceTextErrorMessage = "";

    public InPlaceRichTextEditor(final @Nonnull ClientFactory clientFactory) {
        super("");
        _clientFactory = clientFactory;

        _show = new UserGeneratedHtml(clientFactory.eventManager());
        _show.addStyleName("clearfix");

        setShowWidget(_show);
        setEditWidget(_edit);
    }

    @Override
    protected String getEditValue() {
        // Before the editor exists, the edit value is "".
        return _editor == null ? "" : _editor.getHTML();
    }

    private void createEditor() {
        if (_editor == null) {
            // Parent id and size are read only now; changing them later needs clearEditor first.
            _editor = new RichTextEditorWithAlbum(_parentId, _editWidth, _editHeight, _clientFactory);
            _edit.add(_editor);
        }
    }

    public void clearEditor() {
        // Drops the editor so the next setEditValue builds a fresh one with the current settings.
        _editor = null;
        _edit.clear();
    }

    @Override
    protected String validate(final String value) {
        if (_forceText && StringUtil.isBlank(value)) {
            return _forceTextErrorMessage;
        }
        // Counts characters of the HTML markup, not visible text. Example: a 250,001-character
        // value returns htmlTooLong(250000), while exactly 250,000 passes.
        if (value.length() > 250_000) {
            return WIKI_EDITOR_MSG.htmlTooLong(250_000);
        }
        return null;
    }

    @Override
    protected void setEditValue(final String value) {
        createEditor();
        _editor.setHTML(value != null ? value : "");
    }

    @Override
    public void setShowValue(final String value) {
        // Unlike setEditValue, null is not mapped to "" here.
        _show.setHTML(value);
    }

    @Override
    protected void setWaitValue(final String value) {
    }

    public void setEditWidth(final String editWidth) {
        _editWidth = editWidth;
    }

    public void setEditHeight(final String editHeight) {
        _editHeight = editHeight;
    }

    public void setParentId(final GlobalId parentId) {
        _parentId = parentId;
    }

    public boolean isForceText() {
        return _forceText;
    }

    public void setForceText(final boolean forceText) {
        _forceText = forceText;
    }

    public String getForceTextErrorMessage() {
        return _forceTextErrorMessage;
    }

    public void setForceTextErrorMessage(final String forceTextErrorMessage) {
        _forceTextErrorMessage = forceTextErrorMessage;
    }
}
