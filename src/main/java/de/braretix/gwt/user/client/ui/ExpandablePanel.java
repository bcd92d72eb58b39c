package de.braretix.gwt.user.client.ui;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.ComplexPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.InlineHTML;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Shows a plain text (line breaks kept) cut to a maximum length, with a link that expands it to the
 * whole text and collapses it again. A text not longer than the maximum is shown without link.
 */
public class ExpandablePanel extends Composite {

    /**
     * Whether the panel is a block (div) or flows inline with the text around it (span).
     */
    public enum PanelType {
        BLOCK, INLINE
    }

    private static final String STYLE = "expandable-panel";
    private static final String ELLIPSIS = "\u2026";

    private final String _text;
    private final int _maxLength;
    private final String _expandText;
    private final String _collapseText;
    private final InlineHTML _textWidget = new InlineHTML();
    private final Anchor _toggleLink = new Anchor();
    private boolean _expanded = false;

    public ExpandablePanel(@Nonnull final String text, final int maxLength, @Nonnull final String expandText,
            @Nonnull final String collapseText) {
        this(text, maxLength, expandText, collapseText, null, null, PanelType.BLOCK);
    }

    /**
     * @param textStyleName optional style of the text
     * @param linkStyleName optional style of the expand / collapse link
     */
    public ExpandablePanel(@Nonnull final String text, final int maxLength, @Nonnull final String expandText,
            @Nonnull final String collapseText, @Nullable final String textStyleName, @Nullable final String linkStyleName,
            @Nonnull final PanelType type) {
        _text = text;
        _maxLength = maxLength;
        _expandText = expandText;
        _collapseText = collapseText;

        final ComplexPanel panel = type == PanelType.INLINE ? new HTMLPanel("span", "") : new FlowPanel();
        panel.add(_textWidget);
        panel.add(_toggleLink);
        initWidget(panel);
        setStyleName(STYLE);

        if (textStyleName != null) {
            _textWidget.addStyleName(textStyleName);
        }
        if (linkStyleName != null) {
            _toggleLink.addStyleName(linkStyleName);
        }
        _toggleLink.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                // This keeps the anchor from following its href when it is used as a toggle.
                event.preventDefault();
                setExpanded(!_expanded);
            }
        });
        // Text and maximum length are final, so the link's visibility is set once here and never
        // changes.
        _toggleLink.setVisible(isExpandable());
        update();
    }

    public boolean isExpandable() {
        // A negative maximum length disables cutting, so the text is always shown whole and
        // without a link.
        return _maxLength >= 0 && _text.length() > _maxLength;
    }

    public boolean isExpanded() {
        return _expanded;
    }

    public void setExpanded(final boolean expanded) {
        _expanded = expanded;
        update();
    }

    private void update() {
        final boolean cut = isExpandable() && !_expanded;
        // The cut text is trimmed before the ellipsis is added. For example, with a maximum of 6,
        // "Hello world" becomes "Hello" plus the ellipsis rather than "Hello " plus the ellipsis.
        final String shown = cut ? _text.substring(0, _maxLength).trim() + ELLIPSIS : _text;
        // The text is escaped before the line breaks are inserted, so the inserted br tags are not
        // escaped while any markup in the text is.
        _textWidget.setHTML(SafeHtmlUtils.fromString(shown).asString().replace("\n", "<br />"));
        // The leading space separates the link text from the end of the text.
        _toggleLink.setText(" " + (cut ? _expandText : _collapseText));
    }
}
