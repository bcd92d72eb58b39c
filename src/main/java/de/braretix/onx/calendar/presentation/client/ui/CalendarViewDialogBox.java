/*
 * Modal-style popup that shows a month calendar of searched appointments at a fixed 1068 by 575
 * pixels. It is built only through showCalendarViewDialogBox. A close helper hides it on outside
 * clicks unless one of the info popups is showing. The helper is registered only while the dialog
 * is attached. Creating an appointment or opening an appointment overview also closes it. The
 * personal month variant adds a caption toggle that shows a calendar feed tab.
 */
package de.braretix.onx.calendar.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.IconSize;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FocusPanel;

import de.braretix.onx.calendar.presentation.client.CalendarDataProvider;
import de.braretix.onx.calendar.presentation.client.CalendarFeedTabPresenter;
import de.braretix.onx.calendar.presentation.client.CalendarViewHandler;
import de.braretix.onx.calendar.presentation.client.SearchAppointmentCalendarDataProvider;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.JCClosePopupIcon;
import de.braretix.onx.common.presentation.client.ui.JCDialogBox;
import de.braretix.onx.common.presentation.client.ui.PopupCloseHelper;
import de.braretix.onx.container.presentation.client.ui.EntityCreatePopup;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.shared.model.SearchParameters;

import java.util.Date;

import javax.annotation.Nonnull;

public final class CalendarViewDialogBox extends JCDialogBox {

    private final Calendar _calendar;
    private final EntityType _entityType;
    private final EntityConstants _entityConstants;
    private final JCButton _createButton;
    private final FlowPanel _mainPanel;
    /**
     * Feed tab panel, hidden at first and filled only for the personal month view.
     */
    private final FlowPanel _tabPanel;
    private final PopupCloseHelper _popupCloseHelper;
    private final ClientFactory _clientFactory;

    private CalendarViewDialogBox(final boolean mayCreateAppointment, final CalendarDataProvider dataProvider,
            final Date selectedDate, final EntityType entityType, final ClientFactory clientFactory,
            final boolean isMyMonthView) {
        super(false, true);
        super.addStyleName("calendar-popup");
        _clientFactory = clientFactory;

        _mainPanel = new FlowPanel();
        _mainPanel.addStyleName("large");

        _tabPanel = new FlowPanel();
        _tabPanel.addStyleName("calendar-popup-tab");
        _tabPanel.setVisible(false);
        _mainPanel.add(_tabPanel);

        setContent(_mainPanel);

        _entityType = entityType;
        _entityConstants = clientFactory.localizedMessages().entityConstants(_entityType);

        _popupCloseHelper = clientFactory.commonClientFactory().newPopupCloseHelper();
        // Clicks inside the dialog or inside any info popup instance must not count as outside
        // clicks. Otherwise, using an info popup would close the dialog underneath it.
        _popupCloseHelper.ignoreElement(getElement());
        for (final CalendarViewInfoPopupPanel.PopupPriority popupPriority : CalendarViewInfoPopupPanel.PopupPriority.values()) {
            _popupCloseHelper.ignoreElement(popupPriority.getInstance().getElement());
        }
        _popupCloseHelper.setHandler(new PopupCloseHelper.ClosePopupClickHandler() {

            @Override
            public void onClick() {
                for (final CalendarViewInfoPopupPanel.PopupPriority popupPriority : CalendarViewInfoPopupPanel.PopupPriority.values()) {
                    if (popupPriority.getInstance().isShowing()) {
                        // keep the dialog open while an info popup is still showing
                        return;
                    }
                }
                hide();
            }

        });

        // Both handler callbacks close the dialog, so navigating away from the calendar or
        // starting creation never leaves it open behind.
        _calendar = new Calendar(mayCreateAppointment, dataProvider, selectedDate, 1068, 575, entityType,
                new CalendarViewHandler() {

                    @Override
                    public void onCreateAppointment() {
                        hide();
                    }

                    @Override
                    public void onDisplayAppointmentOverviewPage() {
                        hide();
                    }
                }, clientFactory);
        _mainPanel.add(_calendar);

        _createButton = new JCButton();
        _createButton.setTitle(_entityConstants.createEntity());
        _createButton.setIcon(IconType.PLUS);
        _createButton.addStyleName("calendar-create-button");
        // Without create permission the button is built but neither wired nor added, so it never
        // appears.
        if (mayCreateAppointment) {
            _createButton.addClickHandler(new ClickHandler() {

                @Override
                public void onClick(final ClickEvent event) {
                    hide();
                    // The dialog is hidden before the create popup opens, so the two are not shown
                    // together.
                    EntityCreatePopup.show(_clientFactory, entityType, null, "calendar_header");
                }
            });
            _calendar.addButtonToCreateButtonPanel(_createButton);
        }
        // Only the personal month view gets the feed tab and its caption actions. The other view
        // keeps the caption actions it already has.
        if (isMyMonthView) {
            setText(_entityConstants.myMonthView());
            initTab(clientFactory, entityType);
        } else {
            setText(_entityConstants.monthView());
        }
    }

    private void initTab(@Nonnull final ClientFactory clientFactory, @Nonnull final EntityType entityType) {
        // Existing actions are cleared, so the close icon is added again at the end, after the
        // share icon that toggles the tab.
        getCaption().clearActions();
        final IconAnchor iCalIcon = new IconAnchor();
        iCalIcon.setIcon(IconType.SHARE);
        iCalIcon.setIconSize(IconSize.LARGE);

        // One handler serves both the share icon and the click area inside the tab. It flips
        // visibility and keeps the icon's "selected" style in step with it.
        final ClickHandler toggleClickHandler = new ClickHandler() {

            @Override
            public void onClick(final ClickEvent event) {
                _tabPanel.setVisible(!_tabPanel.isVisible());
                if (_tabPanel.isVisible()) {
                    iCalIcon.addStyleName("selected");
                } else {
                    iCalIcon.removeStyleName("selected");
                }
            }
        };

        _tabPanel.add(new CalendarFeedTabPresenter(clientFactory, entityType).getView());

        final FocusPanel closeTabClickArea = new FocusPanel();

        closeTabClickArea.addStyleName("close-tab-click-area");
        _tabPanel.add(closeTabClickArea);

        closeTabClickArea.addClickHandler(toggleClickHandler);
        iCalIcon.addClickHandler(toggleClickHandler);

        getCaption().addAction(iCalIcon);
        getCaption().addAction(new JCClosePopupIcon(this, IconSize.LARGE));
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        // Paired with onUnload, so outside-click handling is active only while the dialog is
        // attached.
        _popupCloseHelper.registerHandler();
    }

    @Override
    protected void onUnload() {
        super.onUnload();
        _popupCloseHelper.unregisterHandler();
    }

    @Override
    protected Size getSize() {
        return Size.UNRESTRICTED;
    }

    public void setSelectedDate(final Date selectedDate) {
        _calendar.setSelectedDate(selectedDate);
    }

    public Date getSelectedDate() {
        return _calendar.getSelectedDate();
    }

    @Override
    public void hide() {
        // The primary info popup is closed first, so it does not outlive the dialog.
        CalendarViewInfoPopupPanel.hidePopups(CalendarViewInfoPopupPanel.PopupPriority.PRIMARY);
        super.hide();
    }

    /**
     * Sole way to open the dialog: appointments come from a search-based provider built from the
     * given parameters. The dialog is shown immediately and not returned.
     */
    public static void showCalendarViewDialogBox(final ClientFactory clientFactory, final boolean showCreateButton,
            @Nonnull final SearchParameters searchParameters, final Date selectedDate,
            @Nonnull final EntityType entityType, final boolean isMyMonthView) {

        new CalendarViewDialogBox(showCreateButton, new SearchAppointmentCalendarDataProvider(clientFactory,
                searchParameters), selectedDate, entityType, clientFactory, isMyMonthView).show();
    }
}
