/*
 * Builds the theme editor screen from a UiBinder template and passes user actions to the
 * presenter, while the presenter pushes controls and visibility changes back into the view.
 * Controls arrive per section. The four fixed sections (navigation, other, email, login) fill
 * template panels and are revealed. The apps section gets a fieldset that is created on first use
 * and cached in a map. The entity constants have to be resolved before binding, because the
 * template takes them as a provided field. The continue dropdown is built with the view but is
 * attached only when addSaveAndContinueButton is called.
 */
package de.braretix.onx.container.presentation.client.ui.design;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.github.gwtbootstrap.client.ui.ButtonGroup;
import com.github.gwtbootstrap.client.ui.Fieldset;
import com.github.gwtbootstrap.client.ui.Legend;
import com.github.gwtbootstrap.client.ui.NavHeader;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.gwt.user.client.ui.JucoDropdownButton;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.JCRadioButton;
import de.braretix.onx.common.presentation.client.ui.UIHtmlPanel;
import de.braretix.onx.common.presentation.client.ui.form.impl.Section;
import de.braretix.onx.container.presentation.client.presenter.EditEntityLinkCreator;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.HashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ThemeEditorViewImpl implements ThemeEditorView {

	@UiTemplate("templates/ThemeEditorViewImpl.ui.xml")
	interface ThemeEditorViewImplUIBinder extends UiBinder<UIHtmlPanel, ThemeEditorViewImpl> {
	}

	/**
	 * Created once through GWT deferred binding and shared by every instance of the view.
	 */
	private final static ThemeEditorViewImplUIBinder UI_BINDER = GWT.create(ThemeEditorViewImplUIBinder.class);

	@UiField
	Section _mainNavigationContainer;
	@UiField
	FlowPanel _mainNavigationControls;

	@UiField
	FlowPanel _otherSettings;
	@UiField
	Section _otherSettingsContainer;

	@UiField
	Section _emailSettingsContainer;
	@UiField
	FlowPanel _emailSettings;

	@UiField
	Section _jucoNgLoginSettingsContainer;
	@UiField
	FlowPanel _jucoNgLoginSettings;

	@UiField
	FlowPanel _designControlContainer;

	@UiField
	HTMLPanel _defaultDesignSwitch;

	@UiField
	JCRadioButton _useDefaultDesign;
	@UiField
	JCRadioButton _useCustomDesign;

	@UiField
	JCButton _loadDefaultButton;

	@UiField
	ButtonGroup _submitButtons;

	/**
	 * With provided = true, UiBinder reads this field instead of creating it, so it has to be
	 * assigned before createAndBindUi runs.
	 */
	@UiField(provided = true)
	final EntityConstants _entityConstants;

	/**
	 * Only APPS is ever stored here, so repeated addControls calls for APPS reuse one fieldset
	 * instead of stacking new ones.
	 */
	private final HashMap<ThemeEditorSection, Fieldset> _dynamicSections = Maps.newHashMap();

	private final Presenter _presenter;

	private final UIHtmlPanel _container;

	/**
	 * Lives for the whole view but is added to _submitButtons only in addSaveAndContinueButton.
	 */
	private final JucoDropdownButton _continueButton = new JucoDropdownButton();

	public ThemeEditorViewImpl(final Presenter presenter, @Nullable final EntityType entityType) {
		// Must run before the binder call below, which reads _entityConstants as a provided field.
		_entityConstants = I18nMediator.getEntityConstantsByEntityType(entityType);

		_container = UI_BINDER.createAndBindUi(this);

		_presenter = presenter;

		// The header is the first entry of the dropdown menu, and the tab links added later follow
		// it; dropup makes the menu open upwards.
		_continueButton.add(new NavHeader(_entityConstants.finishAndContinueTo()));
		_continueButton.setDropup(true);
	}

	@UiHandler("_useDefaultDesign")
	public void useDefaultDesign(final ClickEvent event) {
		// true tells the presenter the default design was chosen; the custom radio sends false.
		_presenter.handleUseDefault(true);
	}

	@UiHandler("_useCustomDesign")
	public void useCustomDesign(final ClickEvent event) {
		_presenter.handleUseDefault(false);
	}

	@Override
	public void addControls(final ThemeEditorSection sectionType, final String sectionName,
		final Iterable<ThemeAttributeControl> controls) {
		// Each fixed section appends its controls to its template panel and then shows the
		// surrounding Section, which can start hidden. sectionName is not used by any case. Values
		// with no case fall into default and are ignored.
		switch (sectionType) {
		case HORIZONTAL_NAVIGATION:
			addControls(_mainNavigationControls, controls);
			_mainNavigationContainer.setVisible(true);
			break;

		case OTHER:
			addControls(_otherSettings, controls);
			_otherSettingsContainer.setVisible(true);
			break;

		case EMAIL:
			addControls(_emailSettings, controls);
			_emailSettingsContainer.setVisible(true);
			break;

		case NG_LOGIN:
			addControls(_jucoNgLoginSettings, controls);
			_jucoNgLoginSettingsContainer.setVisible(true);
			break;
		case APPS:
			// APPS has no template panel. Its fieldset is attached while it is being created, so
			// this case needs no visibility call.
			addControls(getControlsForApps(ThemeEditorSection.APPS), controls);
			break;
		default:
			break;
		}
	}

	@Nonnull
	private Fieldset getControlsForApps(final ThemeEditorSection section) {
		// Returns the cached fieldset when one exists; otherwise it builds one with a localized
		// legend, attaches it and caches it.
		Fieldset fieldset = _dynamicSections.get(section);
		if(fieldset == null) {
			fieldset = new Fieldset();
			fieldset.add(new Legend(I18nMediator.THEME_CONSTANTS.appSectionTitle()));
			// Inserted at the index of the email section, so the apps fieldset sits directly
			// before it. If that section was removed by removeControl, the fieldset is appended
			// at the end instead.
			final int emailIndex = _designControlContainer.getWidgetIndex(_emailSettingsContainer);
			_designControlContainer.insert(fieldset, emailIndex < 0 ? _designControlContainer.getWidgetCount() : emailIndex);
			_dynamicSections.put(section, fieldset);
		}
		return fieldset;
	}

	@Override
	public void removeControl(final ThemeEditorSection section) {
		// Detaches the whole Section from its parent. A later addControls for the same section
		// still fills the panel and marks it visible, but the Section is no longer attached. APPS
		// has no case here, so the apps fieldset is never removed this way.
		switch (section) {
		case HORIZONTAL_NAVIGATION:
			_mainNavigationContainer.removeFromParent();
			break;

		case OTHER:
			_otherSettingsContainer.removeFromParent();
			break;

		case EMAIL:
			_emailSettingsContainer.removeFromParent();
			break;

		case NG_LOGIN:
			_jucoNgLoginSettingsContainer.removeFromParent();
			break;
		default:
			break;
		}
	}

	private void addControls(final Panel parent, final Iterable<ThemeAttributeControl> controls) {
		// The panel is made visible even when controls is empty. New widgets are appended after
		// any existing ones, so repeated calls add to the panel.
		parent.setVisible(true);
		for (final ThemeAttributeControl control : controls) {
			parent.add(control.asWidget());
		}
	}

	@Override
	public void showDefaultThemeSwitch(final boolean showSwitch) {
		_defaultDesignSwitch.setVisible(showSwitch);
	}

	@Override
	public void showThemeControls(final boolean showControls) {
		// Keeps the radio pair consistent with the controls. true selects custom and shows the
		// controls and the load-default button; false selects default and hides both.
		_designControlContainer.setVisible(showControls);
		_useCustomDesign.setValue(showControls);
		_useDefaultDesign.setValue(!showControls);
		_loadDefaultButton.setVisible(showControls);
	}

	@UiHandler("_cancelButton")
	public void handleCancel(final ClickEvent event) {
		_presenter.handleCancel();
	}

	@UiHandler("_finishButton")
	public void handleFinish(final ClickEvent event) {
		_presenter.handleFinish();
	}

	@UiHandler("_loadDefaultButton")
	public void handleLoadDefault(final ClickEvent even) {
		_presenter.handleLoadDefault();
	}

	@Override
	public Widget asWidget() {
		return _container;
	}

	@Override
	public void setLoadDefaultDesignButtonText(final String loadDefaultDesignButtonText) {
		_loadDefaultButton.setText(loadDefaultDesignButtonText);
	}

	@Override
	public void addSaveAndContinueButton(
		final ImmutableMap<EditEntityHistoryTokenTabName, ClickHandler> visibleTabs) {
		// Each link is added in the map's iteration order, which for ImmutableMap is insertion
		// order, and each link carries its own click handler.
		_submitButtons.add(_continueButton);
		visibleTabs.forEach((tab, clickHandler) -> {
			_continueButton.add(EditEntityLinkCreator.createLink(tab, clickHandler, _entityConstants));
		});
	}
}
