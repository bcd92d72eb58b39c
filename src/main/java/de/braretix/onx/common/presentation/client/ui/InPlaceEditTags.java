/*
 * In-place editor for a comma-separated tag string. A TagsWidget renders the tags in view mode, an
 * InlineLabel shows the raw pending value while waiting, and a plain TextBox edits the raw string.
 * A null value becomes an empty string for both the display and the edit box. Validation accepts
 * every value.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.tag.presentation.ui.TagsWidget;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.TextBox;

import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.searchnew.shared.model.FilterType;

public class InPlaceEditTags
extends AbstractInPlaceEdit<String> {

    private static final BasicConstants BASIC = I18nMediator.BASIC_CONSTANTS;

    private final TagsWidget _show = new TagsWidget();
    private final InlineLabel _wait = new InlineLabel();
    private final TextBox _editBox = new TextBox();

    public InPlaceEditTags() {
        super("");

        // The hint tells users to separate tags with commas; the string itself is passed on
        // unchanged.
        setDescription(BASIC.seperateTagsWithComma());

        _editBox.addKeyDownHandler(getKeyDownHandler(true));

        _show.addStyleName("inline");

        setShowWidget(_show);
        setWaitWidget(_wait);
        setEditWidget(_editBox);
    }

    @Override
    protected String getEditValue() {
        return _editBox.getText();
    }

    @Override
    protected void setEditValue(final String value) {
        if (value == null) {
            _editBox.setText("");
        } else {
            _editBox.setText(value);
        }
        // Focusing lets typing start as soon as edit mode opens.
        _editBox.setFocus(true);
    }

    @Override
    protected void setShowValue(final String value) {
        if (value == null) {
            _show.setTags("");
        } else {
            _show.setTags(value);
        }
    }

    @Override
    protected void setWaitValue(final String value) {
        // Shows the raw string while waiting, not split into tags.
        _wait.setText(value);
    }

    public void setMaxLength(final int len) {
        _editBox.setMaxLength(len);
    }

    public void setEditWidth(final String width) {
        _editBox.setWidth(width);
    }

    /**
     * Forwarded to the tag display only; editing is unaffected.
     */
    public void setFilterType(final FilterType filterType) {
        _show.setFilterType(filterType);
    }

    @Override
    protected String validate(final String value) {
        return null;
    }

    @Override
    public void setWidth(final String width) {
        // Also sizes the edit box so it matches the component width; setEditWidth changes only the
        // edit box.
        super.setWidth(width);
        _editBox.setWidth(width);
    }
}
