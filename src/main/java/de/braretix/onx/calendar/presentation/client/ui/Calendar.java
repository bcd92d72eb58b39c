/*
 * Shows a month calendar with today, previous and next navigation, a title, a create-button area
 * and a loading spinner. The widget tree comes from a UiBinder template. The visible view is a
 * CalendarView that reads the selected date, the data provider and the view handler back from this
 * widget whenever it is refreshed. Changing the selected date to another day hides the info popups
 * and refreshes the view and title. A popup close helper is active only while the widget is
 * attached, and it hides primary popups on clicks outside them.
 */
package de.braretix.onx.calendar.presentation.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiFactory;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.calendar.presentation.client.CalendarDataProvider;
import de.braretix.onx.calendar.presentation.client.CalendarViewHandler;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.PopupCloseHelper;
import de.braretix.onx.common.presentation.client.ui.WaitSpinner;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * View with a monthly overview.
 *
 */
@ParametersAreNonnullByDefault
public class Calendar extends Composite {


  /**
   * The template binds the annotated fields below, so none of them may be used before initWidget
   * runs in the constructor.
   */
  @UiTemplate("templates/Calendar.ui.xml")
  interface CalendarUIBinder extends UiBinder<HTMLPanel, Calendar> {
  }

  //
  // Fields
  //
  private static final CalendarUIBinder BINDER = GWT.create(CalendarUIBinder.class);

  @UiField
  FlowPanel _content;

  @UiField
  JCButton _todayLink;

  @UiField
  JCButton _previousLink;

  @UiField
  JCButton _nextLink;

  @UiField
  Label _titleLabel;

  @UiField
  HTMLPanel _headerPanel;

  @UiField
  FlowPanel _createButtonPanel;

  @UiField
  WaitSpinner _loadingSpinner;

  /**
   * Replaced only through setSelectedDate, which compares days before refreshing.
   */
  private Date _selectedDate;

  /**
   * The single view currently shown; setView replaces it and rerenders.
   */
  private CalendarView _view;


  private final CalendarDataProvider _dataProvider;
  private final CalendarViewHandler _calendarViewHandler;
  private final PopupCloseHelper _popupCloseHelper;


  //
  // Constructors
  //
  public Calendar(final boolean mayCreate, final CalendarDataProvider dataProvider, @Nullable final Date selectedDate, final int viewWidht, final int viewHeight, final EntityType type,
                  final CalendarViewHandler calendarViewHandler, final ClientFactory clientFactory) {
    super();

    this._dataProvider = dataProvider;
    // With IGNORE_HISTORY_CHANGE the helper does not close popups on history changes; its click
    // handler hides only the primary popups.
    this._popupCloseHelper = clientFactory.commonClientFactory().newPopupCloseHelper();
    //history changes do not close the popups
    this._popupCloseHelper.setHistoryMode(PopupCloseHelper.HistoyMode.IGNORE_HISTORY_CHANGE);
    this._popupCloseHelper.setHandler(new PopupCloseHelper.ClosePopupClickHandler() {
      @Override
      public void onClick() {
        CalendarViewInfoPopupPanel.hidePopups(CalendarViewInfoPopupPanel.PopupPriority.PRIMARY);
      }
    });

    // Must come before setView, which writes into the bound _content and _headerPanel fields.
    initWidget(BINDER.createAndBindUi(this));

    // Selected Date
    this._selectedDate = Dates.clone(selectedDate);

    // Calendar View Handler
    this._calendarViewHandler = calendarViewHandler;

    // Calendar View
    {
      // Month View
      setView(new MonthView(viewWidht, viewHeight, mayCreate, type, clientFactory));
    }

    // Close popup help
    this._popupCloseHelper.ignoreElement(CalendarViewInfoPopupPanel.PopupPriority.PRIMARY.getInstance().getElement());
    // Clicks inside either popup panel are ignored, so working in a popup does not close it. The
    // two instances are reached through PopupPriority.getInstance.
    this._popupCloseHelper.ignoreElement(CalendarViewInfoPopupPanel.PopupPriority.SECONDARY.getInstance().getElement());
  }

  //
  // Ui Factories
  //

  @Nonnull
  @UiFactory
  Anchor createAnchor() {
    // Passing true makes GWT give the anchor its default href.
    return new Anchor(true);
  }


  //
  // Ui Handlers
  //

  @UiHandler("_todayLink")
  void handleTodayClick(final ClickEvent event) {
    // Jumps to the current date; if the selection is already today, setSelectedDate finds the same
    // day and does nothing.
    setSelectedDate(new Date());
  }

  @UiHandler("_previousLink")
  void handlePreviousLinkClick(final ClickEvent event) {
    // Moves one month back from the selected date with Dates.addMonth; next adds one month in the
    // same way.
    setSelectedDate(Dates.addMonth(getSelectedDate(), -1));
  }

  @UiHandler("_nextLink")
  void handleNextLinkClick(final ClickEvent event) {
    setSelectedDate(Dates.addMonth(getSelectedDate(), 1));
  }

  @Override
  protected void onLoad() {
    super.onLoad();
    // The close handler is registered on attach and removed on detach, so it stays active only
    // while the calendar is on the page.
    this._popupCloseHelper.registerHandler();
  }

  @Override
  protected void onUnload() {
    super.onUnload();
    this._popupCloseHelper.unregisterHandler();
  }

  //
  // Getters and Setters
  //
  public void setView(final CalendarView view) {
    // Removes any previous view before adding the new one, so _content holds only one view. The
    // header is set to the view's pixel width so the navigation lines up with it.
    _content.clear();
    _view = view;
    _content.add(_view);
    _headerPanel.setWidth(_view.getViewWidth() + "px");
    updateView();
  }

  /**
   * The view refreshes only when the day changes. For example, moving from the 3rd to the 4th
   * hides both popup priorities and rerenders, while a new time on the same day leaves everything
   * as it is.
   */
  public void setSelectedDate(@Nullable final Date selectedDate) {
    final Date oldSelectedDate = _selectedDate;
    this._selectedDate = Dates.clone(selectedDate);
    if (!Dates.areOnTheSameDay(oldSelectedDate, this._selectedDate)) {
      CalendarViewInfoPopupPanel.hidePopups(CalendarViewInfoPopupPanel.PopupPriority.PRIMARY);
      CalendarViewInfoPopupPanel.hidePopups(CalendarViewInfoPopupPanel.PopupPriority.SECONDARY);
      updateView();
    }
  }

  @Nonnull
  public Date getSelectedDate() {
    return Dates.clone(_selectedDate);
  }

  //
  // Public Methods
  //

  private void updateView() {
    // The view is updated first, then the title is taken from that view for this calendar.
    _view.updateView(this);
    _titleLabel.setText(_view.getViewTitle(this));
  }

  /**
   * Lets callers fill the create area with their own buttons; clearButtonToCreateButtonPanel
   * removes all of them.
   */
  public void addButtonToCreateButtonPanel(final JCButton button) {
    _createButtonPanel.add(button);
  }

  public void clearButtonToCreateButtonPanel() {
    _createButtonPanel.clear();
  }

  @Nonnull
  public CalendarDataProvider getDataProvider() {
    return _dataProvider;
  }

  @Nonnull
  public CalendarViewHandler getCalendarViewHandler() {
    return _calendarViewHandler;
  }

  /**
   * Only toggles the spinner; callers must reset it to false when their load finishes.
   */
  public void setDataLoadingInProgress(final boolean value) {
    _loadingSpinner.setVisible(value);
  }
}
