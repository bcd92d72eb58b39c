/*
 * Inline status marker for a save-style action: it shows a spinner while waiting, then a check
 * icon with a message that hides itself after a given time. Both parts are created once and only
 * toggled visible, and reset hides both.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.common.presentation.ui.SpanPanel;
import com.github.gwtbootstrap.client.ui.Icon;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.InlineLabel;

public class InlineActionFeedbackLabel extends SpanPanel {
    private final WaitSpinner _waitIcon;
    private final SpanPanel _savedInfo;
    private final InlineLabel _savedMessage;

    /**
     * One shared timer, so scheduling it again for a new success restarts the countdown rather
     * than adding a second reset.
     */
    private final Timer _resetTimer = new Timer() {
        @Override
        public void run() {
            reset();
        }
    };

    public InlineActionFeedbackLabel() {
        super();
        _waitIcon = new WaitSpinner();
        _savedInfo = new SpanPanel();
        _savedMessage = new InlineLabel();
        _savedInfo.add(new Icon(IconType.OK));
        _savedInfo.add(_savedMessage);

        add(_waitIcon);
        add(_savedInfo);

        reset();
    }

    public void setText(final String text) {
        _savedMessage.setText(text);
    }

    public void reset() {
        _waitIcon.setVisible(false);
        _savedInfo.setVisible(false);
    }

    public void showSuccess(final int ms) {
        _waitIcon.setVisible(false);
        _savedInfo.setVisible(true);
        _resetTimer.schedule(ms);
    }

    public void showWaiting() {
        // Cancels any pending reset from an earlier success, so that reset can't hide the spinner
        // shown next.
        _resetTimer.cancel();
        reset();
        _waitIcon.setVisible(true);
    }
}
