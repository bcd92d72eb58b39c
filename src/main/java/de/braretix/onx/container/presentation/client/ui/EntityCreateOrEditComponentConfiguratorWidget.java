/*
 * Builds an editor that places one configurator widget per allowed component into five position
 * panels, then saves by reading the panels back into an ordered list of position configs sent to
 * the server. The constructor binds the template and creates two drag controllers only when the
 * permissions include moving components. It fills the panels through addComponents, then registers
 * drop targets: the bottom panels always, the top panels only if some top position holds a
 * component. Saving, from the finish button or a continue-tab entry, disables the buttons and
 * collects the panels. On success it notifies every configurator, publishes an entity-changed
 * event, shows feedback and hands the chosen tab to the submit callback.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.allen_sauer.gwt.dnd.client.DragController;
import com.allen_sauer.gwt.dnd.client.PickupDragController;
import com.allen_sauer.gwt.dnd.client.drop.VerticalPanelDropController;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.github.gwtbootstrap.client.ui.ButtonGroup;
import com.github.gwtbootstrap.client.ui.NavHeader;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Ordering;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiFactory;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.gwt.jsinterop.Callback;
import de.braretix.gwt.user.client.ui.JucoDropdownButton;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.InlineFeedbackWidget;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.WaitSpinner;
import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.presentation.client.EntityChangedEvent;
import de.braretix.onx.container.presentation.client.EntityMediator;
import de.braretix.onx.container.presentation.client.presenter.EditEntityLinkCreator;
import de.braretix.onx.container.presentation.shared.model.entityedit.ComponentConfigurationEntityEditModel;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.ComponentPosition;
import de.braretix.onx.container.shared.model.ComponentPositionConfig;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A Composite that renders configurations widgets for all components at all positions.
 * When clicked on the finish button, this gathers all the information from the configuration widgets.
 * The published event is then caught and possibly handled by the respective component configurators.
 *
 */
@ParametersAreNonnullByDefault
public class EntityCreateOrEditComponentConfiguratorWidget extends Composite implements EntityEditView {

	@UiTemplate("templates/EntityCreateOrEditComponentConfiguratorWidget.ui.xml")
	interface EntityCreateOrEditComponentConfiguratorWidgetUIBinder extends
			UiBinder<HTMLPanel, EntityCreateOrEditComponentConfiguratorWidget> {
	}

	private static final EntityCreateOrEditComponentConfiguratorWidgetUIBinder
		UI_BINDER =
			GWT.create(EntityCreateOrEditComponentConfiguratorWidgetUIBinder.class);

	/**
	 * Both drag controllers use this panel as their boundary, so widgets cannot be dragged outside
	 * it.
	 */
	@UiField
	AbsolutePanel _dragBoundary;
	/**
	 * One panel per ComponentPosition. At save time the panel a widget sits in decides its saved
	 * position, and its index inside that panel decides its order.
	 */
	@UiField
	VerticalPanel _topLeft;
	@UiField
	VerticalPanel _topRight;
	@UiField
	VerticalPanel _center;
	@UiField
	VerticalPanel _bottomLeft;
	@UiField
	VerticalPanel _bottomRight;
	@UiField
	ButtonGroup _submitButtons;
	@UiField
	JCButton _finishButton;
	@UiField
	JCButton _cancelLink;
	@UiField
	WaitSpinner _waitIcon;
	@UiField
	InlineFeedbackWidget _feedbackWidget;

	private final ClientFactory _clientFactory;
	/**
	 * The left controller only gets drop targets on the left panels and the right one only on the
	 * right panels, so a widget can move up or down but never across sides. Both are null without
	 * move permission.
	 */
	private final PickupDragController _leftDragController;
	private final PickupDragController _rightDragController;
	/**
	 * Filled once by addSortedToPanel in creation order and never changed by dragging, so it still
	 * reaches widgets that moved between panels.
	 */
	private final List<ComponentConfiguratorWidget> _componentConfiguratorWidgets = Lists.newArrayList();
	private final EntityConstants _entityConstants;
	private final EntityId _entityId;
	/**
	 * Joins the submit group only when at least one non-settings tab is visible.
	 */
	private final JucoDropdownButton _continueButton = new JucoDropdownButton();
	/**
	 * Receives the tab to continue to after a successful save, or null when the finish button was
	 * used.
	 */
	private final Callback<EditEntityHistoryTokenTabName> _submitCallback;

	public EntityCreateOrEditComponentConfiguratorWidget(final ClientFactory clientFactory,
			final EntityId entityId,
			final ComponentConfigurationEntityEditModel editModel,
			final Callback<EditEntityHistoryTokenTabName> submitCallback) {
		_clientFactory = clientFactory;
		_entityId = entityId;
		_entityConstants = I18nMediator.getEntityConstantsByEntityType(editModel.getEntityType());
		_submitCallback = submitCallback;

		// _entityConstants must already be set here, because binding calls the UiFactory method
		// getEntityConstants.
		initWidget(UI_BINDER.createAndBindUi(this));
		_cancelLink.setTargetHistoryToken(EntityOverviewHandler.token(_entityId));
		final boolean mayMove = editModel.getPermissions().contains(StaticEntityAction.ENTITY_MOVE_COMPONENTS);
		if (mayMove) {
			_leftDragController = new PickupDragController(_dragBoundary, false);
			_rightDragController = new PickupDragController(_dragBoundary, false);
		} else {
			_leftDragController = null;
			_rightDragController = null;
		}
		// hasTop decides whether the top panels become drop targets; when no top or center
		// component exists, nothing can be dragged into the top row.
		final boolean hasTop = addComponents(editModel);
		if (mayMove) {
			// The center panel never gets a drop controller, and its widgets get none either.
			_leftDragController.registerDropController( new VerticalPanelDropController(_bottomLeft));
			_rightDragController.registerDropController(new VerticalPanelDropController(_bottomRight));
			if (hasTop) {
				_leftDragController.registerDropController(new VerticalPanelDropController(_topLeft));
				_rightDragController.registerDropController(new VerticalPanelDropController(_topRight));
			}
		}
		configureContinueButton(editModel);
	}

	private void configureContinueButton(final ComponentConfigurationEntityEditModel editModel) {
		_continueButton.add(new NavHeader(_entityConstants.finishAndContinueTo()));
		_continueButton.setDropup(true);
		// Maps each visible tab except SETTINGS to a handler that saves and then continues to that
		// tab, keeping the tabs' iteration order.
		final ImmutableMap<EditEntityHistoryTokenTabName, ClickHandler> visibleTabs = FluentIterable
			.from(editModel.getVisibleTabs())
			.filter(tab -> EditEntityHistoryTokenTabName.SETTINGS != tab)
			.toMap(tab -> e -> save(tab));
		// With only SETTINGS or no tabs visible, the dropdown is never added and only the finish
		// button remains.
		if (!visibleTabs.isEmpty()) {
			addSaveAndContinueButton(visibleTabs);
		}
	}

	@Override
	public void addSaveAndContinueButton(
			final ImmutableMap<EditEntityHistoryTokenTabName, ClickHandler> visibleTabs) {
		// Adds the dropdown to the group, then one link per tab in map order.
		_submitButtons.add(_continueButton);
		visibleTabs.forEach((tab, clickHandler) -> _continueButton.add(
				EditEntityLinkCreator.createLink(tab, clickHandler, _entityConstants)));
	}

	/**
	 * Lets the template obtain the same constants instance instead of creating its own.
	 */
	@UiFactory
	@Nonnull
	public EntityConstants getEntityConstants() {
		return _entityConstants;
	}

	/**
	 * Disabling both submit controls while showing the spinner keeps a second save from starting
	 * while one request is pending.
	 */
	private void enableSubmit(final boolean enabled) {
		_finishButton.setEnabled(enabled);
		_continueButton.setEnabled(enabled);
		_waitIcon.setVisible(!enabled);
	}

	/**
	 * nextTab is null for a plain finish and a tab name for finish-and-continue.
	 */
	private void save(@Nullable final EditEntityHistoryTokenTabName nextTab) {
		enableSubmit(false);
		// Panels are read in a fixed order. Each config's order value is its index within its own
		// panel, not within the whole list.
		final ImmutableList.Builder<ComponentPositionConfig> cs = ImmutableList.builder();
		addComponentsForSubmit(cs, _topLeft, ComponentPosition.TOP_LEFT);
		addComponentsForSubmit(cs, _topRight, ComponentPosition.TOP_RIGHT);
		addComponentsForSubmit(cs, _center, ComponentPosition.CENTER);
		addComponentsForSubmit(cs, _bottomLeft, ComponentPosition.BOTTOM_LEFT);
		addComponentsForSubmit(cs, _bottomRight, ComponentPosition.BOTTOM_RIGHT);
		EntityMediator.getInstance().setEntityComponentPositions(
				_entityId, cs.build(), new ErrorHandlingAsyncCallback<Void>() {
			@Override
			public void handleSuccess(final Void result) {
				// Re-enabling happens on both outcomes, so the user can retry after a failure.
				enableSubmit(true);
				// Configurators are told to save only after the positions were stored, and before
				// the change event and the callback run.
				fireSaveEventToComponentConfiguratorWidgets();
				_clientFactory.eventManager().handleEvent(
						new EntityChangedEvent(_entityId, null));
				_feedbackWidget.setType(InlineFeedbackWidget.InlineType.SUCCESS);
				_feedbackWidget.showAndHideAfterDelay(_entityConstants.saveEntitySuccessfully());
				_submitCallback.call(nextTab);
			}

			@Override
			public void handleFailure(final Throwable cause) {
				enableSubmit(true);
				// Delegates to the base class's error handling after the buttons are usable again.
				super.handleFailure(cause);
			}
		});
	}

	@UiHandler("_finishButton")
	void handleCreateAndFinishButton(final ClickEvent event) {
		save(null);
	}

	/**
	 * @return true if the editor has a top
	 */
	private boolean addComponents(
			final ComponentConfigurationEntityEditModel editModel) {
		// Groups the allowed components by position. A position with no entry yields an empty list
		// from get, which addSortedToPanel treats as "nothing to add".
		final ImmutableListMultimap<ComponentPosition, ? extends ComponentPositionConfig> indexed =
				Multimaps.index(editModel.getAllowedComponents().values(), ComponentPositionConfig.POSITION_FUNCTION);
		addSortedToPanel(_bottomLeft, _leftDragController, indexed.get(ComponentPosition.BOTTOM_LEFT), editModel);
		addSortedToPanel(_bottomRight, _rightDragController, indexed.get(ComponentPosition.BOTTOM_RIGHT), editModel);
		final boolean hasTopLeft =
				addSortedToPanel(_topLeft, _leftDragController, indexed.get(ComponentPosition.TOP_LEFT), editModel);
		final boolean hasTopRight =
				addSortedToPanel(_topRight, _rightDragController, indexed.get(ComponentPosition.TOP_RIGHT), editModel);
		// The center gets no controller, so its widgets are not draggable and show no move image.
		final boolean hasCenter = addSortedToPanel(_center, null, indexed.get(ComponentPosition.CENTER), editModel);
		// A center component alone also counts as a top, which is enough to enable the top drop
		// targets.
		final boolean hasTop = hasCenter || hasTopLeft || hasTopRight;
		return hasTop;
	}

	private void addComponentsForSubmit(final ImmutableList.Builder<ComponentPositionConfig> result,
			final Panel panel, final ComponentPosition position) {
		// i counts every widget in the panel, not only configurators. For example, a
		// non-configurator widget first in the panel makes the first configurator's order 1.
		int i = 0;
		for (final Widget w : panel) {
			if (w instanceof ComponentConfiguratorWidget) {
				final ComponentConfiguratorWidget cc = (ComponentConfiguratorWidget) w;
				final ComponentPositionConfig c = cc.getComponent();
				// Available roles are saved as an empty set for every component.
				final ImmutableSet<AuthorityModel> availableRoles = ImmutableSet.of();
				final List<String> writeAllowedRoles = cc.getOpenFor();
				// Type and customized title come from the widget's original config; position and
				// index come from the panel; visibility and write roles come from the widget's
				// current state.
				result.add(new ComponentPositionConfig(c.getType(), position, i,
						cc.isComponentVisible(),
						ImmutableSet.copyOf(writeAllowedRoles),
						availableRoles, c.getCustomizedTitle()));
			}
			++i;
		}
	}

	private boolean addSortedToPanel(final Panel panel, @Nullable final DragController dragCont,
			@Nullable final ImmutableList<? extends ComponentPositionConfig> cs,
			final ComponentConfigurationEntityEditModel entityEditModel) {
		// Without components the panel stays empty, and false tells addComponents this position is
		// unused.
		if (CollectionUtil.isEmpty(cs)) {
			return false;
		}
		// Sorted ascending by order value, so configs with orders 2, 0, 1 are added as 0, 1, 2.
		final ImmutableList<? extends ComponentPositionConfig> sorted =
				Ordering.natural().onResultOf(ComponentPositionConfig.ORDER_FUNCTION).immutableSortedCopy(cs);
		for (final ComponentPositionConfig c : sorted) {
			final ComponentConfiguratorWidget cc = _clientFactory.componentFactory()
					.getEntityComponentConfigWidget(c, _entityId, entityEditModel);
			if (dragCont != null) {
				// The move icon and the head label both act as drag handles for the whole widget.
				dragCont.makeDraggable(cc, cc.getDragHandleMoveIcon());
				dragCont.makeDraggable(cc, cc.getDragHandleHeadLabel());
			}
			// The move image appears only when the widget is actually draggable.
			cc.showMoveImage(dragCont != null);
			panel.add(cc);
			_componentConfiguratorWidgets.add(cc);
		}
		return true;
	}

	/**
	 * Runs over every configurator created at construction, whichever panel it now occupies.
	 */
	private void fireSaveEventToComponentConfiguratorWidgets() {
		for (final ComponentConfiguratorWidget cc : _componentConfiguratorWidgets) {
			cc.fireOnSave();
		}
	}
}
