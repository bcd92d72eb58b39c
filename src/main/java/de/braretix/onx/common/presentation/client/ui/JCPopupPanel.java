/*
 * A PopupPanel that adds the "jcPopupPanel" style, is neither auto-hiding nor modal by default,
 * and whose hideWithoutAction simply hides it.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.PopupPanel;

public class JCPopupPanel extends PopupPanel implements NoActionCloseCallback {

    public JCPopupPanel() {
        this(false);
    }

    public JCPopupPanel(final boolean autoHide) {
        this(autoHide, false);
    }

    public JCPopupPanel(final boolean autoHide, final boolean modal) {
        super(autoHide, modal);
        addStyleName("jcPopupPanel");
    }

    @Override
    public void hideWithoutAction() {
        hide();
    }

    public interface HidePopupCallback {
        void hide();
    }

}
