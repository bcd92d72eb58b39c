/*
 * Shows a date as a calendar sheet: the day of the month in one label and the short localized
 * month name in another, both bound from a UiBinder template. The date passes through Dates.clone
 * both when it is set and when it is read back. The labels are filled only for a non-null date.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.shared.i18n.DateAndTimeConstants;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.shared.util.Dates;

import java.util.Date;

import javax.annotation.Nullable;

public class CalendarSheetDateWidget extends Composite {

    @UiTemplate("templates/CalendarSheetDateWidget.ui.xml")
    interface CalendarSheetDateWidgetUIBinder extends UiBinder<HTMLPanel, CalendarSheetDateWidget> {

    }

    private static final CalendarSheetDateWidgetUIBinder UI_BINDER = GWT.create(CalendarSheetDateWidgetUIBinder.class);

    @UiField
    Label _dateLabel;

    @UiField
    Label _monthLabel;

    private Date _date;

    private static final DateAndTimeConstants DATETIME = I18nMediator.DATETIME;

    /**
     * Indexed by Date.getMonth(), which is zero-based, so index 0 is the short name for January
     * and index 11 the one for December.
     */
    private static final String[] I18NMONTH = {DATETIME.januaryShort(), DATETIME.februaryShort(), DATETIME.marchShort(),
            DATETIME.aprilShort(), DATETIME.mayShort(), DATETIME.juneShort(), DATETIME.julyShort(), DATETIME.augustShort(),
            DATETIME.septemberShort(), DATETIME.octoberShort(), DATETIME.novemberShort(), DATETIME.decemberShort()};

    public CalendarSheetDateWidget() {
        this(null);
    }

    public CalendarSheetDateWidget(@Nullable final Date date) {
        initWidget((Widget) UI_BINDER.createAndBindUi(this));
        // With a null date the labels keep whatever the template gives them.
        setDate(date);
    }

    public Date getDate() {
        return Dates.clone(_date);
    }

    public void setDate(final Date date) {
        this._date = Dates.clone(date);
        updateView();
    }

    private void updateView() {
        // A null date skips the update, so the labels keep showing the day and month that were set
        // before.
        if (_date != null) {
            // getDate gives the day of the month from 1 to 31 in the browser's local time zone; a
            // date of the 7th shows "7".
            _dateLabel.setText(String.valueOf(_date.getDate()));
            _monthLabel.setText(I18NMONTH[_date.getMonth()]);
        }
    }
}
