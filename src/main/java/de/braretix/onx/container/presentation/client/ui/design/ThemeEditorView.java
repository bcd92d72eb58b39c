/*
 * View contract for the theme editor. The presenter reacts to cancel, finish, the use-default
 * switch and loading defaults, while the view shows attribute controls grouped into sections and
 * toggles the default switch and the controls.
 */
package de.braretix.onx.container.presentation.client.ui.design;

import com.google.gwt.user.client.ui.HasOneWidget;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.container.presentation.client.ui.EntityEditView;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ThemeEditorView extends EntityEditView, IsWidget {

   @ParametersAreNonnullByDefault
   public interface Presenter {

      void show(HasOneWidget container);

      void handleCancel();

      void handleFinish();

      void handleUseDefault(boolean useDefault);

      void handleLoadDefault();
   }

   /**
    * Sections group controls into tabs; ThemeAttributeToThemeEditorSectionVisitor never yields
    * OTHER.
    */
   public enum ThemeEditorSection {
      HORIZONTAL_NAVIGATION, OTHER, EMAIL, NG_LOGIN, APPS
   }

   void addControls(ThemeEditorSection section, @Nullable String tabName, Iterable<ThemeAttributeControl> controls);

   void removeControl(ThemeEditorSection section);

   void showDefaultThemeSwitch(boolean showUseDefaultSwitch);

   void showThemeControls(boolean showThemeControls);

   void setLoadDefaultDesignButtonText(String text);

}
