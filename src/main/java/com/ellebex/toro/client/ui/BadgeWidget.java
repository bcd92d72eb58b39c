/*
 * Builds a one-row, three-cell FlexTable styled "Badge": an image table on the left, a two-column
 * details table in the middle and a vertical action panel on the right, aligned top right.
 * Subclasses fill it through setImage, setSubtitle, the detail-row methods and addBadgeAction.
 * Each new details row goes at the table's current row count, so rows appear in call order. clear
 * empties the details and actions and puts the three containers back, but the image table keeps
 * its image and subtitle.
 */
package com.ellebex.toro.client.ui;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

public abstract class BadgeWidget extends Composite {

    private final FlexTable _badgeContainer = new FlexTable();
    private final FlexTable _imageTable = new FlexTable();
    private final FlexTable _details = new FlexTable();
    private final VerticalPanel _actions = new VerticalPanel();

    public BadgeWidget() {
        _badgeContainer.setStyleName("Badge");
        _badgeContainer.setWidget(0, 0, _imageTable);
        _badgeContainer.setWidget(0, 1, _details);
        _badgeContainer.setWidget(0, 2, _actions);

        final FlexTable.FlexCellFormatter formatter = _badgeContainer.getFlexCellFormatter();
        formatter.addStyleName(0, 0, "image");
        formatter.addStyleName(0, 1, "description");
        formatter.addStyleName(0, 2, "action");
        formatter.setAlignment(0, 2, HasHorizontalAlignment.ALIGN_RIGHT, HasVerticalAlignment.ALIGN_TOP);

        initWidget(_badgeContainer);
    }

    /**
     * The outer clear detaches all three inner containers from their cells, so they must be set
     * again here; _imageTable itself is not cleared, so an image and subtitle set earlier survive.
     */
    public void clear() {
        _badgeContainer.clear();
        _details.clear();
        _actions.clear();
        _badgeContainer.setWidget(0, 0, _imageTable);
        _badgeContainer.setWidget(0, 1, _details);
        _badgeContainer.setWidget(0, 2, _actions);
    }

    public void setImage(final Widget image) {
        _imageTable.setWidget(0, 0, image);
    }

    public void addDetailsRow(final String label, final Widget w) {
        addDetailsRow(label, w, true);
    }

    /**
     * Replaces the middle cell, so the details table and its rows leave the badge until clear sets
     * them back.
     */
    public void addDetails(final Widget widget) {
        _badgeContainer.setWidget(0, 1, widget);
    }

    public void addDetailsRow(final String key, final String value) {
        addDetailsRow(key, new Label(value));
    }

    /**
     * Appends one row: the key as a top-aligned Label styled "fielddescription" in column 0 and w
     * in column 1; with overflowHidden the style goes on w itself, not on its cell.
     */
    public void addDetailsRow(final String key, final Widget w, final boolean overflowHidden) {
        final FlexTable.FlexCellFormatter fcf = _details.getFlexCellFormatter();

        final int row = _details.getRowCount();
        _details.setWidget(row, 0, new Label(key));
        fcf.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_TOP);
        _details.setWidget(row, 1, w);
        fcf.addStyleName(row, 0, "fielddescription");
        if (overflowHidden) {
            w.addStyleName("overflowHidden");
        }
    }

    /**
     * Spans the new row over both details columns so the text takes the full width.
     */
    public void addDetailsRow(final String description) {
        final FlexTable.FlexCellFormatter fcf = _details.getFlexCellFormatter();

        final int row = _details.getRowCount();
        fcf.setColSpan(row, 0, 2);
        _details.setWidget(row, 0, new Label(description));
        fcf.addStyleName(row, 0, "description");
    }

    public void addWidgetOverAction(final Widget w) {
        final FlexTable.FlexCellFormatter fcf = _details.getFlexCellFormatter();

        final int row = _details.getRowCount();
        fcf.setColSpan(row, 1, 2);
        _details.setWidget(row, 1, w);
        fcf.addStyleName(row, 0, "description");
    }

    public void addBadgeAction(final Widget widget) {
        _actions.add(widget);
    }

    /**
     * Row 1 of the image table sits below the image in row 0; a second call replaces the earlier
     * subtitle.
     */
    public void setSubtitle(final String labelText) {
        _imageTable.setWidget(1, 0, new Label(labelText));
        _imageTable.getFlexCellFormatter().addStyleName(1, 0, "onlineLabelInPersonBadge");
    }

    public void hideActions(final boolean hide) {
        _actions.setVisible(!hide);
    }

}
