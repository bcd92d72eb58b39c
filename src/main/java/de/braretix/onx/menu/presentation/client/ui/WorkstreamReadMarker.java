package de.braretix.onx.menu.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.JCIconOnlyAnchor;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.menu.presentation.client.WorkstreamReadMediator;

import javax.annotation.Nonnull;

public class WorkstreamReadMarker extends AbstractReadMarker {

  private static final String PARENT_CSS = "has-read-marker";

  public WorkstreamReadMarker(@Nonnull final ItemId id,
          @Nonnull final WorkstreamReadMediator workstreamReadMediator) {
    super(id, workstreamReadMediator);

    final JCIconOnlyAnchor icon = new JCIconOnlyAnchor(IconType.CIRCLE, event -> {
      workstreamReadMediator.markWorkstreamRead(id);
      setVisible(false);
      event.preventDefault();
    });
    icon.setCustomIconStyle("icon-fixed-width");
    initWidget(icon);
    // The marker starts hidden; a click marks the workstream read and hides it again, and
    // preventDefault stops the anchor from navigating.
    setVisible(false);

    addStyleName("workstream-read-marker");
  }

  @Override
  protected void onLoad() {
    super.onLoad();
    // The parent class is set again on load, because a setVisible call made before attachment had
    // no parent to style.
    updateParentCss();
  }

  @Override
  public void setVisible(final boolean visible) {
    super.setVisible(visible);
    updateParentCss();
  }

  /**
   * Updates style of parent widget to reflect visibility:
   * adds {@link #PARENT_CSS} if visible, removes it otherwise.
   *
   */
  private void updateParentCss() {
    final Widget parent = getParent();
    if (parent != null) {
      if (isVisible()) {
        parent.addStyleName(PARENT_CSS);
      } else {
        parent.removeStyleName(PARENT_CSS);
      }
    }
  }
}
