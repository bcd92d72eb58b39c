/*
 * Close icon for popups, built from an icon-only anchor with the remove icon that calls the
 * callback's hideWithoutAction when clicked. The inner anchor pins the close CSS class: its
 * constructor sets it directly, and its setStyleName override puts it back before adding any other
 * style, so replacing styles can't drop it.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.constants.IconSize;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A close icon for popups that hides them without an action when clicked.
 */
@ParametersAreNonnullByDefault
public class JCClosePopupIcon extends Composite {

    private static final String DIALOGBOX_CLOSE_CSS_CLASS = "close";

    public JCClosePopupIcon(final NoActionCloseCallback callback) {
        // Uses the default icon size.
        this(callback, IconSize.DEFAULT);
    }

    public JCClosePopupIcon(final NoActionCloseCallback callback, final IconSize size) {
        initWidget(new JCCloseIconAnchor(callback, size));
    }

    public JCClosePopupIcon(final NoActionCloseCallback callback, final String additionalCss) {
        this(callback);
        // The extra class is added alongside close, not in place of it.
        addStyleName(additionalCss);
    }

    @ParametersAreNonnullByDefault
    private static final class JCCloseIconAnchor extends JCIconOnlyAnchor implements ClickHandler {
        /**
         * Called on each click; the popup behind the callback decides what hiding without an
         * action does.
         */
        private final NoActionCloseCallback _callback;

        private JCCloseIconAnchor(final NoActionCloseCallback callback, final IconSize size) {
            super(IconType.REMOVE);
            setIconSize(size);
            addClickHandler(this);
            _callback = callback;
            // Makes close the only class through the superclass setter, replacing any classes set
            // earlier during construction.
            super.setStyleName(DIALOGBOX_CLOSE_CSS_CLASS);
        }

        @Override
        public void setStyleName(final String style) {
            // make sure that the 'close' class is always present even if it wouldn't be set otherwise
            super.setStyleName(DIALOGBOX_CLOSE_CSS_CLASS);
            // Example: setStyleName("big") leaves the classes close and big.
            addStyleName(style);
        }

        @Override public void onClick(final ClickEvent event) {
            _callback.hideWithoutAction();
        }
    }
}
