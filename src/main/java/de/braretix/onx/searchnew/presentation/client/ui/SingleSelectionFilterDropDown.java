/*
 * Dropdown whose own area holds a panel showing the currently selected filter, while the filter
 * choices go into the dropdown's menu widget.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.SimplePanel;

import de.braretix.gwt.user.client.ui.JucoDropdown;

import javax.annotation.Nullable;

/**
 * Dropdown used as filter node, showing the selected filter
 *
 */
public class SingleSelectionFilterDropDown extends JucoDropdown
{

   private final SimplePanel _selectedFilterPanel;


   public SingleSelectionFilterDropDown()
   {
      addStyleName( "search-filter-dropdown" );

      _selectedFilterPanel = new SimplePanel();
      _selectedFilterPanel.addStyleName( "selected-filter" );
      addWidget( _selectedFilterPanel );
   }

   /**
    * Passing null removes the filter currently shown.
    */
   public void setSelectedFilter( @Nullable final IsWidget selectedFilter )
   {
      _selectedFilterPanel.setWidget( selectedFilter );
   }

   /**
    * Clears the dropdown and the selected filter.
    */
   @Override
   public void clear()
   {
      super.clear();
      _selectedFilterPanel.clear();
   }

   /**
    * Adds a choice to the menu, not next to the selected-filter panel.
    */
   public void add( final IsWidget child )
   {
      getMenuWiget().add( child );
   }

}
