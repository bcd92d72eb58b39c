/*
 * Appends rows to a given container. Each row is a FlowPanel styled "data-row". A labeled row
 * holds a "name" label and a "value" panel. Each add method returns the row itself as
 * HasVisibility, so callers can show or hide it later.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.google.common.collect.ImmutableList;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasVisibility;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;

import javax.annotation.Nonnull;

/**
 * Standard HasRows implementation
 */
public final class Rows implements HasRows {

  private final HasWidgets.ForIsWidget _container;

  public Rows(@Nonnull final HasWidgets.ForIsWidget container) {
    _container = container;
  }

  @Override
  public HasVisibility addLabeledRow(final String name, final IsWidget... valueWidgets) {
    // For name "Email" the label reads "Email: " and the tooltip "Email".
    Label nameLabel = new Label(name + ": ");
    nameLabel.setTitle(name);
    nameLabel.addStyleName("name");
    FlowPanel valuePanel = new FlowPanel();
    valuePanel.addStyleName("value");
    // With no value widgets the value panel stays empty, but the row is still added.
    for (IsWidget value : valueWidgets) {
      valuePanel.add(value);
    }
    return addRow(ImmutableList.of(nameLabel, valuePanel));
  }

  @Override
  public HasVisibility addRow(final Iterable<? extends IsWidget> widgets) {
    FlowPanel row = new FlowPanel();
    row.addStyleName("data-row");
    for (IsWidget w : widgets) {
      row.add(w);
    }
    _container.add(row);
    return row;
  }
}
