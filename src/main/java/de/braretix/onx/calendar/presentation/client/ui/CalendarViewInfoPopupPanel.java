/*
 * Keeps one popup per priority level, each built once when the PopupPriority enum is first used,
 * and reuses it for every show. show replaces the popup's content, moves it and displays it.
 * Hiding a popup also hides every popup whose priority number is not higher than its own, so
 * closing the PRIMARY popup closes the SECONDARY one as well, but not the reverse.
 */
package de.braretix.onx.calendar.presentation.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

public final class CalendarViewInfoPopupPanel extends PopupPanel {
    private static final CalendarViewInfoPopupPanelUIBinder BINDER = GWT.create(CalendarViewInfoPopupPanelUIBinder.class);
    @UiTemplate("templates/CalendarViewInfoPopupPanel.ui.xml")
    interface CalendarViewInfoPopupPanelUIBinder extends UiBinder<HTMLPanel, CalendarViewInfoPopupPanel> {
    }

    @UiField
    FlowPanel _calendarPopupPanelContent;

    private final int _priority;

    public static enum PopupPriority {
        PRIMARY(10),
        SECONDARY(9);

        @SuppressFBWarnings(value = "SE_BAD_FIELD", justification = "members of enums aren't serialized")
        private final CalendarViewInfoPopupPanel _instance;

        private PopupPriority(final int priority) {
            // Each constant owns its own popup, so there is exactly one instance per priority; a
            // later show reuses it and drops the previous content.
            _instance = new CalendarViewInfoPopupPanel(priority);
        }

        CalendarViewInfoPopupPanel getInstance() {
            return _instance;
        }
    }

    private CalendarViewInfoPopupPanel(final int priority) {
        _priority = priority;
        add(BINDER.createAndBindUi(this));
        // Sets a large z-index so the popup stacks above positioned page elements with lower
        // values.
        getStyleElement().getStyle().setZIndex(100000);
        addStyleName("calendar-view-info-popup-panel");
    }

    @Override
    public void hide() {
        for (final PopupPriority popupPriority : PopupPriority.values()) {
            // With PRIMARY at 10 and SECONDARY at 9, hiding PRIMARY closes both and hiding
            // SECONDARY closes only itself.
            if (popupPriority.getInstance()._priority <= _priority) {
                // Calls the inherited hide directly, because calling hide here would re-enter this
                // override and recurse without end.
                popupPriority.getInstance().hideOnlyMyself();
            }
        }
    }

    public boolean onKeyDownPreview(final char key, final int modifiers) {
        // Escape closes this popup and, through hide, any popup of lower priority.
        if (key == KeyCodes.KEY_ESCAPE) {
            hide();
        }
        return true;
    }

    private void hideOnlyMyself() {
        super.hide();
    }

    private void setContent(final Widget content) {
        _calendarPopupPanelContent.clear();
        _calendarPopupPanelContent.add(content);
    }

    public static void show(final int left, final int top, final Widget widget, final PopupPriority priority) {
        priority.getInstance().setContent(widget);
        priority.getInstance().setPopupPosition(left, top);
        priority.getInstance().show();
    }

    public static void hidePopups(final PopupPriority priority) {
        priority.getInstance().hide();
    }
}
