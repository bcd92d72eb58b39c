package de.braretix.onx.menu.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.constants.IconType;

import de.braretix.onx.container.presentation.client.MyEntityDraftsHandler;
import de.braretix.onx.menu.shared.model.ExpandStatus;

import javax.annotation.Nonnull;

public class MyEntityDraftsMenuIconLink extends MenuIconLink
        implements MyEntityDraftsMenuView {

  private final MyEntityDraftsMenuPresenter _presenter;

  public MyEntityDraftsMenuIconLink(
          @Nonnull final MyEntityDraftsMenuPresenter presenter,
          @Nonnull final String label,
          @Nonnull final ExpandStatus viewStatus,
          final boolean hasChildren) {
    // The link always points to the drafts history token and shows the closed-eye icon.
    super(IconType.EYE_CLOSE, label, MyEntityDraftsHandler.token(), viewStatus, hasChildren);
    _presenter = presenter;
  }

  @Override
  protected void onAttach() {
    super.onAttach();
    // The presenter's lifecycle follows the view's attachment, so it should listen only while the
    // view is in the DOM.
    _presenter.viewAttached();
  }

  @Override
  protected void onDetach() {
    super.onDetach();
    _presenter.viewDetached();
  }

  @Override
  public void setLabel(final String text) {
    setText(text);
  }

  @Override
  public MenuIconLink asWidget() {
    return this;
  }
}
