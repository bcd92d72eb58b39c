/*
 * Lets the presenter set name and image, append dynamic attributes, and either fill and show the
 * actions panel or remove it.
 */
package de.braretix.onx.common.presentation.client.ui.personpopup;

import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface PersonPopupView extends IsWidget {

  void setName( PersonTeaserModel personTeaserModel );

  void setImage( PersonTeaserModel person );

  void addDynamicAttribute( BadgeField attribute );

  /**
   * Returned for the presenter to render profile options into before showActionsPanel is called.
   */
  @Nonnull
  HasWidgets getActionsPanel();

  void removeActionsPanel();

  void showActionsPanel();
}
