/*
 * Composite that stacks an inline error area above the inline description editor. Save errors from
 * the editor presenter are shown there for a while, as the localised service-exception text
 * followed by the error message. The editor presenter gets its collaborators from the client
 * factory and from global singletons, and only its view is kept here.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.ellebex.toro.client.event.GlobalEventManager;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.common.base.MoreObjects;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Panel;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.InlineFeedbackWidget;
import de.braretix.onx.container.presentation.client.EntityMediator;
import de.braretix.onx.container.shared.model.EntityDetails;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class InfoWidgetComponentWidget extends Composite {
  public InfoWidgetComponentWidget(final EntityDetails entity, final ClientFactory clientFactory) {
    final InlineFeedbackWidget inlineErrorWidget = new InlineFeedbackWidget();
    // Connects the editor's save errors to the error area above it.
    final InfoWidgetComponentPresenter errorPresenter = new InfoWidgetComponentPresenter() {
      @Override
      public void onSaveError(final String s) {
        // A null message becomes an empty string, so the text never ends in the word null.
        inlineErrorWidget.showAndHideAfterDelay(I18nMediator.EXCEPTION.serviceException() + " "
            + MoreObjects.firstNonNull(s, ""));
      }
    };
    // Only the view is kept. The presenter passed itself to the view it created, so the view's
    // callbacks still reach it.
    final IsWidget editor = new InfoWidgetComponentEditorPresenter(
        clientFactory.editorClientFactory(), entity, clientFactory.getHostPropertiesBean().getEditorToolbar(),
        errorPresenter, EntityMediator.getInstance(), clientFactory.historyManager(), GlobalEventManager.getInstance(),
        I18nMediator.getEntityConstantsByEntityType(entity.getType())).getView();

    final Panel content = new FlowPanel();
    content.add(inlineErrorWidget);
    content.add(editor);

    // all composites must call initWidget() in their constructors.
    initWidget(content);
  }

}
