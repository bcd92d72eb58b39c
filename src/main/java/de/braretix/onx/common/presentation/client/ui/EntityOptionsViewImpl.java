/*
 * Builds the entity header's row of action widgets in one FlowPanel, the widget returned by
 * asWidget. Each action goes through addAction, which keeps "first-action" on the first widget and
 * "last-action" on only the newest one. Membership options depend on call order: before
 * setCurrentEventMembership they become standalone buttons; after it they are added as links
 * inside that dropdown. resetButtons empties the panel and forgets the dropdown, so the next
 * options become standalone buttons again.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.NavLink;
import com.github.gwtbootstrap.client.ui.base.HasIcon;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.Optional;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.gwt.user.client.ui.JucoDropdownButton;
import de.braretix.gwt.user.client.ui.JucoTooltip;
import de.braretix.onx.common.presentation.client.AsyncClickHandler;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.container.shared.model.EntityDetailsPublicData;
import de.braretix.onx.like.presentation.client.ui.EntitySubscribeButton;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The buttons for the entity, e.g. (un)subscribe, edit, create....
 */
@ParametersAreNonnullByDefault
public class EntityOptionsViewImpl implements EntityOptionsView {

	private final ClientFactory _clientFactory;
	/**
	 * Null until setCurrentEventMembership runs and again after resetButtons; this decides where
	 * membership options go.
	 */
	private JucoDropdownButton _membership = null;
	private final FlowPanel _actionsPanel = new FlowPanel();

	public EntityOptionsViewImpl(final ClientFactory clientFactory) {
		_actionsPanel.addStyleName("entity-header-actions-view");
		_clientFactory = clientFactory;
	}

	@Override
	public void resetButtons() {
		_actionsPanel.clear();
		// Without this, later membership options would be added to a dropdown that is no longer
		// shown.
		_membership = null;
	}

	/**
	 * Adds action to the UI
	 *
	 * @param action
	 *            the action to add
	 */
	private void addAction(final IsWidget action) {
		// The count is taken before adding. With two actions already present, the new one gets
		// "last-action" but not "first-action", and the widget at index 1 loses "last-action".
		final int actionCount = _actionsPanel.getWidgetCount();

		action.asWidget().addStyleName("last-action");
		action.asWidget().setStyleName("first-action", actionCount == 0);

		if (actionCount > 0) {
			_actionsPanel.getWidget(actionCount - 1).setStyleName("last-action", /* add */false);
		}

		_actionsPanel.add(action);
	}

	@Override
	public void addButton(final IsWidget button) {
		addAction(button);
	}

	@Override
	public void addButtonGroup(final IsWidget buttonGroup) {
		addAction(buttonGroup);
	}

	@Override
	public void addEntitySubscribeButton(final EntityDetailsPublicData entity) {
		final EntitySubscribeButton subscribeButton = EntitySubscribeButton.create(_clientFactory, entity);
		if (subscribeButton != null) {
			addAction(subscribeButton);
		}
	}

	@Override
	public void addChangeMembershipOption(final Optional<IconType> icon, final String title,
			final Optional<String> tooltip, final AsyncClickHandler<Void, Throwable> asyncClickHandler) {
		// Options added after the dropdown exists become NavLinks inside it, and the loading state
		// is shown on the dropdown instead of on a separate button.
		if (_membership != null) {
			_membership.add(wrapWithIconTooltipAndClickhandler(new NavLink(title), icon, title, tooltip,
					createShowLoadingClickHandler(_membership, asyncClickHandler)));
		} else {
			final JCButton button = new JCButton(title);
			addAction(wrapWithIconTooltipAndClickhandler(button, icon, title, tooltip,
					createShowLoadingClickHandler(button, asyncClickHandler)));
		}
	}

	@Nonnull
	private ClickHandler createShowLoadingClickHandler(final JCButton button,
			final AsyncClickHandler<Void, Throwable> asyncClickHandler) {
		return e -> {
			// Loading is turned on before the async work starts and turned off in both the success
			// and the error branch, so the button does not stay busy after a failure.
			button.setLoading(true, 200);
			// Both branches return their value unchanged, so the promise result still reaches
			// anyone else chained on it.
			asyncClickHandler.onClick(e).then(result -> {
				button.setLoading(false);
				return result;
			}, error -> {
				button.setLoading(false);
				return error;
			});
		};
	}

	private ClickHandler createShowLoadingClickHandler(final JucoDropdownButton dropDownButton,
			final AsyncClickHandler<Void, Throwable> asyncClickHandler) {
		return e -> {
			// Same loading pattern as the button version, applied to the shared membership
			// dropdown.
			dropDownButton.setLoading(true, 200);
			asyncClickHandler.onClick(e).then(result -> {
				dropDownButton.setLoading(false);
				return result;
			}, error -> {
				dropDownButton.setLoading(false);
				return error;
			});
		};
	}

	@Override
	public void setCurrentEventMembership(final IconType icon, final String title) {
		// Replaces any earlier dropdown reference. The earlier dropdown stays in the panel, but
		// later options go only into this new one.
		_membership = new JucoDropdownButton(title);
		_membership.setIcon(icon);
		addAction(_membership);
	}

	@Nonnull
	private <W extends UIObject & HasIcon & IsWidget & HasClickHandlers> IsWidget wrapWithIconTooltipAndClickhandler(
			final W w, final Optional<IconType> icon, final String title, final Optional<String> tooltip,
			final ClickHandler clickHandler) {
		w.addClickHandler(clickHandler);

		if (icon.isPresent()) {
			w.setIcon(icon.get());
		}
		// With a tooltip the widget is wrapped and the wrapper is what gets added. The plain title
		// attribute is set only when there is no tooltip.
		if (tooltip.isPresent()) {
			final JucoTooltip tooltipWidget = new JucoTooltip(tooltip.get());
			tooltipWidget.add(w);
			return tooltipWidget;
		} else {
			w.setTitle(title);
			return w;
		}
	}

	/* (non-Javadoc)
	 * @see com.google.gwt.user.client.ui.IsWidget#asWidget() */
	@Override
	public Widget asWidget() {
		// The panel is the whole view; callers attach it to show every action.
		return _actionsPanel;
	}
}
