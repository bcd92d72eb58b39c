package de.braretix.onx.searchnew.presentation.client.ui;

import com.google.gwt.user.client.ui.IsWidget;

public interface SelectionFilterView extends IsWidget
{

   /**
    * Redeclared from IsWidget-style widgets so views can be shown or hidden through this
    * interface.
    */
   void setVisible( boolean visible );

   /**
    * Toggles visibility of either the filter selections element or the default/toggle element not
    * both.
    *
    * @param useAsToggler true: toggle/default element; false: normal selection element
    */
   void showByToggler( boolean useAsToggler );
}
