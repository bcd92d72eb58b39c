package de.braretix.onx.searchnew.presentation.client.ui;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.searchnew.presentation.client.SingleSelectionFilterLink;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface SingleSelectionFilterView<T> extends SelectionFilterView
{

   /**
    * Replaces the filter choices shown by the view.
    */
   void setFilterLinks( ImmutableList<SingleSelectionFilterLink<T>> filterLinks );

   /**
    * Sets or updates the number of currently selected items
    *
    * @param count the number of items
    */
   void setSelectionCounts( @Nullable T selectedValue, long count );

   /**
    * Sets the header text shown above the filter links.
    */
   void setFilterHeader( String header );

   /**
    * Sets the filter selection status. A selected filter should render differently than an
    * unselected one.
    */
   void setSelectedFilter( SingleSelectionFilterLink<T> newFilterLink, boolean selected );

   /**
    * The Presenter that is notified about any user action in the view.
    */
   @ParametersAreNonnullByDefault
   public interface Presenter<S>
   {
      /**
       * Call when a new item selection from the filter choices is done.
       */
      void onSelected( @Nullable S value );

      /**
       * Call when a selected item shall be un-selected
       */
      void onSelectionRemoved( S value );
   }
}
