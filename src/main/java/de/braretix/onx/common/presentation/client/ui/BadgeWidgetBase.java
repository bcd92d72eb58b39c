package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.TableCellElement;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.shared.i18n.BasicConstants;

import javax.annotation.Nonnull;

/**
 * A card-like widget that can be used to display some complex entity data.
 * <p>
 * The widget consists of a
 * <ul>
 * <li>badge panel
 * <li>image panel
 * <li>info table
 * <li>actions panel
 * </ul>
 * .
 */
public abstract class BadgeWidgetBase extends Composite
{
    /** Common constants. */
    protected static final BasicConstants                BASIC_CONSTANTS = I18nMediator.BASIC_CONSTANTS;
    /** Just a no-breaking-space character. */
    private static final String                          NBSP            = "\u00a0";

    private static final BadgeWidgetBaseUIBinder         UI_BINDER       = GWT
                                                                                 .create(BadgeWidgetBaseUIBinder.class);

    @UiField
    TableCellElement                                     _imageColumn;
    @UiField
    Panel                                                _badgePanel;
    @UiField
    Panel                                                _imagePanel;
    @UiField
    FlexTable                                            _infoTable;
    @UiField
    Panel                                                _actionsPanel;

    public BadgeWidgetBase(final boolean isFirst, final boolean isLast)
    {
        // Binding must come first; the @UiField panels are null until it runs.
        initWidget((Widget) UI_BINDER.createAndBindUi(this));

        if (isFirst)
        {
            _badgePanel.addStyleName("first");
        }
        if (isLast)
        {
            _badgePanel.addStyleName("last");
        }
        // A single badge gets all three styles: first, last and only.
        if (isFirst && isLast)
        {
            _badgePanel.addStyleName("only");
        }
    }

    /**
     * Add a detail row to the {@link #_infoTable info table} with the specified label and widget.
     * 
     * @param label
     *            the label to use, null for no label (and to compress the two columns into one)
     * @param widget
     *            the widget to use in the second column
     * @param widgetStyle
     *            an additional CSS style to be added to the style of the widget's table cell, null for no difference
     */
    protected void addDetailsRow(final String label, final Widget widget, final String widgetStyle)
    {
        // The new row always goes after the last one; getRowCount() is the next free index.
        final int rows = _infoTable.getRowCount();

        int col = 0;
        // Without a label the widget moves to column 0, so that row has one cell instead of two.
        if (label != null)
        {
            // The non-breaking space keeps a gap between the label and the value and does not
            // wrap.
            _infoTable.setText(rows, col, label + NBSP);
            _infoTable.getCellFormatter().addStyleName(rows, col, "fielddescription");
            _infoTable.getCellFormatter().addStyleName(rows, col, "badgeFielddescription");
            col++;
        }

        _infoTable.setWidget(rows, col, widget);
        _infoTable.getCellFormatter().addStyleName(rows, col, "badgeField");

        if (widgetStyle != null)
        {
            _infoTable.getCellFormatter().addStyleName(rows, col, widgetStyle);
        }
    }

    protected void addDetailsRow(final String label, final Widget widget)
    {
        addDetailsRow(label, widget, null);
    }

    protected void addDetailsRow(final String label, final String text)
    {
        addDetailsRow(label, new Label(text));
    }

    protected void addDetailsRow(final Widget widget)
    {
        addDetailsRow(null, widget, null);
    }

    protected void addDetailsRow(final String text)
    {
        addDetailsRow(new Label(text));
    }

    /**
     * Set the given image to be displayed in the {@link #_imagePanel image panel}, replacing any previous content.
     */
    protected void setImage(final Widget image)
    {
        // Replaces rather than adds, so only one image is shown at a time.
        _imagePanel.clear();
        _imagePanel.add(image);
    }

    /**
     * Styles go to the inner badge panel, not the composite's root element, so they sit with the
     * first/last/only styles.
     */
    @Override
    public void addStyleName(final String style)
    {
        _badgePanel.addStyleName(style);
    }

    /**
     * Add an action widget to the {@link #_actionsPanel actions panel}.
     * 
     * @param widget
     *            the widget to add
     */
    public void addAction(@Nonnull final Widget widget)
    {
        _actionsPanel.add(widget);
    }

    @UiTemplate("templates/BadgeWidget.ui.xml")
    interface BadgeWidgetBaseUIBinder extends UiBinder<HTMLPanel, BadgeWidgetBase>
    {
    }

}
