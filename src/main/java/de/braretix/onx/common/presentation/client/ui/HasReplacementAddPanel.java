/*
 * Contract for adding a widget w together with an existing Element named replace.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.Widget;

public interface HasReplacementAddPanel {
  void addAndReplaceElement(Widget w, Element replace);
}
