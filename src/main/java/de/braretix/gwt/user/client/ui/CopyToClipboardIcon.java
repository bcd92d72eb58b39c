package de.braretix.gwt.user.client.ui;

import com.github.gwtbootstrap.client.ui.Icon;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.Supplier;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.TextBox;

import javax.annotation.Nonnull;

/**
 * An icon that copies a text to the clipboard when clicked. Where the browser cannot copy, a popup
 * shows the text selected, so that the user can copy it by hand.
 */
public class CopyToClipboardIcon extends Composite {

    /**
     * Provides the address of the current page.
     */
    public static final Supplier<String> COPY_ADDRESS_TEXT_PROVIDER = new Supplier<String>() {
        @Override
        public String get() {
            // Read on each call, so the address is the page's at click time.
            return Window.Location.getHref();
        }
    };

    private static final String STYLE = "copy-to-clipboard";

    private final Supplier<String> _textProvider;
    private final String _description;

    /**
     * @param textProvider gives the text at the time of the click
     * @param title tooltip of the icon
     * @param description caption of the popup shown where the browser cannot copy
     */
    public CopyToClipboardIcon(@Nonnull final Supplier<String> textProvider, @Nonnull final String title,
            @Nonnull final String description) {
        // The provider is called at each click, not here.
        _textProvider = textProvider;
        _description = description;
        // The FocusPanel carries the tooltip and receives the clicks for the icon.
        final FocusPanel panel = new FocusPanel(new Icon(IconType.COPY));
        panel.setTitle(title);
        panel.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                handleCopyToClipboard();
            }
        });
        initWidget(panel);
        setStyleName(STYLE);
    }

    /**
     * Copies the current text of the provider.
     */
    public void handleCopyToClipboard() {
        final String text = _textProvider.get();
        // Copying is tried only when supported; an unsupported or failed copy shows the popup
        // instead.
        if (!canCopyToClipboard() || !copyToClipboard(text)) {
            showCopyPopup(text);
        }
    }

    private void showCopyPopup(@Nonnull final String text) {
        // Auto-hides on a click outside and is modal.
        final PopupPanel popup = new PopupPanel(true, true);
        popup.setGlassEnabled(true);
        popup.addStyleName(STYLE + "-popup");
        final FlowPanel content = new FlowPanel();
        content.add(new Label(_description));
        final TextBox textBox = new TextBox();
        textBox.setReadOnly(true);
        textBox.setText(text);
        content.add(textBox);
        popup.setWidget(content);
        // Focus and selection come after center, since the text box must be shown for them to take
        // effect.
        popup.center();
        textBox.setFocus(true);
        textBox.selectAll();
    }

    /**
     * Yields false when the browser lacks queryCommandSupported.
     */
    private static native boolean canCopyToClipboard() /*-{
        return !!($doc.queryCommandSupported && $doc.queryCommandSupported('copy'));
    }-*/;

    /**
     * Copies through a temporary text area, because the copy command acts on the selection.
     */
    private static native boolean copyToClipboard(String text) /*-{
        var htmlInput = $doc.createElement("textarea");
        htmlInput.value = text;
        $doc.body.appendChild(htmlInput);
        htmlInput.select();
        var result = false;
        try {
            result = $doc.execCommand('copy');
        } finally {
            $doc.body.removeChild(htmlInput);
        }
        return result;
    }-*/;
}
