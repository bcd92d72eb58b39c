/*
 * Contract for a widget that edits one theme attribute as a nullable string, reporting edits and
 * finished uploads to a Presenter set by its owner.
 */
package de.braretix.onx.container.presentation.client.ui.design;

import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ThemeAttributeControl extends IsWidget {

   public interface Presenter {

      void handleAttributeChanged(@Nullable String newValue);

      void handleImageUploaded();
   }

   void setValue(@Nullable String value);

   void setName(@Nullable String name);

   @CheckForNull
   String getValue();

   void setPresenter(Presenter presenter);

}
