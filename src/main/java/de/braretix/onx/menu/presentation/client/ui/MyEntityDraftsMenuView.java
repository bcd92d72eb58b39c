package de.braretix.onx.menu.presentation.client.ui;

import com.google.gwt.user.client.ui.HasVisibility;
import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.Nonnull;

/**
 * A view for the drafts menu entry; the presenter shows or hides it and sets its label.
 */
public interface MyEntityDraftsMenuView extends IsWidget, HasVisibility {

  interface MyEntityDraftsMenuPresenter {

    void viewAttached();

    void viewDetached();

    @Nonnull
    MyEntityDraftsMenuView getView();

  }

  @Override
  void setVisible(boolean visible);

  void setLabel(String text);

  @Override
  MenuIconLink asWidget();

}
