/*
 * Dialog with a glass overlay that hosts a SelectLinkWidget. It hides itself after the user picks
 * a link, after a failure is reported, or after selection is cancelled.
 */
package de.braretix.onx.common.presentation.client.ui.selectLink;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.JCDialogBox;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.wikieditor.shared.i18n.WikiEditorConstants;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SelectLinkPopup extends JCDialogBox {
	private static final WikiEditorConstants WIKI_EDITOR = I18nMediator.WIKI_EDITOR;

	private final SelectLinkWidget _selectLinkWidget;

	SelectLinkPopup(@Nonnull final ClientFactory clientFactory, @Nullable final EntityId currentEntityId, final String oldHref,
			@Nonnull final List<String> anchors, final AsyncCallback<SelectedLink> callback, @Nullable final Command cancelCallback) {
		super(false, false, WIKI_EDITOR.selectLink());

		setGlassEnabled(true);

		// The caller's callbacks are wrapped so that the dialog hides itself after forwarding each
		// outcome. A null success or cancel callback is skipped, but the dialog still closes.
		_selectLinkWidget =
				new SelectLinkWidget(clientFactory, currentEntityId, oldHref, anchors, new AsyncCallback<SelectedLink>() {
					@Override
					public void onSuccess(final SelectedLink link) {
						if (callback != null) {
							callback.onSuccess(link);
						}
						hide();
					}

					@Override
					public void onFailure(final Throwable caught) {
						callback.onFailure(caught);
						hide();
					}
				}, new Command() {
					@Override
					public void execute() {
						if (cancelCallback != null) {
							cancelCallback.execute();
						}
						hide();
					}
				});
		// The width is set on the placeholder panel, which exists before its asynchronously
		// created content arrives.
		_selectLinkWidget.setWidth("450px");
		setContent(_selectLinkWidget);
	}
}
