/*
 * A drag-and-drop row that lets one component be moved, switched on or off, retitled and limited
 * to roles. The constructor binds the template and fills the head label from the customized or
 * default title. It ties the enabled checkbox to an "inactive" style on the drag area and hands
 * role selection to an AuthorityListPresenter. Instances come only from the static factories,
 * which choose whether role settings show and which VisibilityOptions apply. Title edits are
 * written straight into the shared ComponentPositionConfig, while callers read visibility and
 * roles back through isComponentVisible and getOpenFor.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.TextBox;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.DivElement;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiFactory;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.PersonRoleListItem;
import de.braretix.onx.common.presentation.client.ui.components.AuthorityListPresenter;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.presentation.shared.model.entityedit.ComponentConfigurationEntityEditModel;
import de.braretix.onx.container.shared.model.ComponentPositionConfig;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Component with icon to drag and drop some component of the view at an other position or toggle its visibility.
 */
public final class ComponentConfiguratorWidget extends FlowPanel {
    @UiTemplate("templates/ComponentConfiguratorWidget.ui.xml")
    interface ComponentConfiguratorWidgetUIBinder extends UiBinder<HTMLPanel, ComponentConfiguratorWidget> {
    }

    private static final ComponentConfiguratorWidgetUIBinder UI_BINDER = GWT.create(
        ComponentConfiguratorWidgetUIBinder.class);

    /**
     * Template fields stay null until createAndBindUi runs in the constructor, so nothing may
     * touch them before that call.
     */
    @UiField
    Widget _moveImage;

    @UiField
    DivElement _dragArea;

    @UiField
    FocusPanel _dragHandleHeadLabel;

    @UiField
    CheckBox _enabled;


    @UiField
    Label _headLabel;

    @UiField
    Panel _editSettings;

    @UiField
    Label _moduleConfigurationMay;

    @UiField
    Panel _mayEditValues;

    @UiField
    FlowPanel _additionalSettings;

    @UiField
    TextBox _customizedTitleTextBox;

    @UiField
    JCButton _deleteCustomizedTitleIcon;

    @UiField
    JCButton _saveCustomizedTitlteIcon;

    @UiField
    JCButton _editCustomizedTitleImage;

    /**
     * Held by reference and changed in place when the title is saved or deleted, so the caller
     * sees the edits in the same object.
     */
    private final ComponentPositionConfig _component;
    /**
     * Used as the head label whenever no customized title applies, and as the text box
     * placeholder.
     */
    private final String _defaultTitle;
    /**
     * Optional extra settings widget; while it is null, fireOnSave does nothing and the additional
     * settings panel stays hidden.
     */
    private AddtionalDataComponentConfiguratorWidget _addtionalDataComponentConfiguratorWidget;

    /**
     * Owns the role selection; getOpenFor reads the current choice from it.
     */
    private final AuthorityListPresenter _authoritiesPresenter;

    private final VisibilityOptions _visibilityOptions;

    /**
     * Decides whether the enabled checkbox may be shown and how a checkbox value maps to component
     * visibility. Only CONFIGURABLE passes the value through; the other two fix the result, so
     * ALLWAYS_DISABLED.isVisible(true) is false and ALLWAYS_ENABLED.isVisible(false) is true.
     */
    public enum VisibilityOptions {
        CONFIGURABLE {
            @Override
            public boolean enabledVisible() {
                return true;
            }

            @Override
            public boolean isVisible(final boolean visible) {
                return visible;
            }
        },
        ALLWAYS_ENABLED {
            @Override
            public boolean isVisible(final boolean visible) {
                return true;
            }
        },
        ALLWAYS_DISABLED {
            @Override
            public boolean isVisible(final boolean visible) {
                return false;
            }
        };

        /**
         * Defaults to false, and only CONFIGURABLE overrides it, so the checkbox can appear only
         * for that option.
         */
        public boolean enabledVisible() {
            return false;
        }

        public abstract boolean isVisible(boolean visible);
    }

    @SuppressWarnings("null")
    private ComponentConfiguratorWidget(final String defaultTitle, final String moduleConfigurationMay,
        final ComponentPositionConfig component, final ComponentConfigurationEntityEditModel entityEditModel,
        final boolean mayCustomizedTitle, final boolean showEditSettings,
        @Nonnull final VisibilityOptions visibilityOptions) {
        super();
        // _component must be set before the template is bound, because the @UiFactory
        // createRadioButton reads its type during createAndBindUi.
        _component = component;
        _visibilityOptions = visibilityOptions;

        _defaultTitle = defaultTitle;
        // _defaultTitle is assigned just above because showCustomizedTitleEditor, called next,
        // uses it as the placeholder and fallback.
        add(UI_BINDER.createAndBindUi(this));

        // This sets the edit button visible, so the following line must come after it to apply
        // mayCustomizedTitle.
        showCustomizedTitleEditor(false);
        _editCustomizedTitleImage.setVisible(mayCustomizedTitle);

        _additionalSettings.setVisible(false);

        final String customizedTitle = _component.getCustomizedTitle();
        // The customized title is used only when it is non-blank and customizing is allowed. For
        // example, "  " or a disallowed custom title gives the default title. These lines
        // overwrite the label that showCustomizedTitleEditor just set.
        final String title = StringUtil.isBlank(customizedTitle) || !mayCustomizedTitle ? _defaultTitle : customizedTitle;
        _headLabel.setText(title);
        _headLabel.setTitle(title);

        // The checkbox shows only for CONFIGURABLE and only when the edit model's permissions
        // include ENTITY_ENABLE_COMPONENTS.
        _enabled.setVisible(_visibilityOptions.enabledVisible() && entityEditModel.getPermissions().contains(
            StaticEntityAction.ENTITY_ENABLE_COMPONENTS));

        // The starting value goes through the option, so with ALLWAYS_ENABLED the box starts
        // checked even if the component is stored as invisible.
        _enabled.setValue(visibilityOptions.isVisible(_component.isVisible()));
        _enabled.addValueChangeHandler(new ValueChangeHandler<Boolean>() {

            @Override
            public void onValueChange(final ValueChangeEvent<Boolean> ev) {
                toggleActiveState(_dragArea, ev.getValue());
            }
        });
        // Applies the starting style once; after this, only the value-change handler above updates
        // it.
        toggleActiveState(_dragArea, _component.isVisible());
        _editSettings.setVisible(showEditSettings);


        final ImmutableSet<String> openForRoleNames = component.getOpenFor();
        final ImmutableList<PersonRoleListItem> availableRolesToOpenFor = PersonRoleListItem
            .fromAuthorityModelList(component.getAvailableRolesToOpenFor());

        // The label text is replaced only if at least one available role item passes IS_VISIBLE;
        // otherwise the label keeps its template text.
        final boolean containsVisibleAuthorities = Iterables.any(availableRolesToOpenFor, PersonRoleListItem.IS_VISIBLE);

        if (containsVisibleAuthorities) {
            _moduleConfigurationMay.setText(moduleConfigurationMay);
        }

        // show renders the role list into _mayEditValues and returns the presenter kept for
        // getOpenFor. It receives the available roles along with the names currently open.
        _authoritiesPresenter = new AuthorityListPresenter(ClientFactoryImpl.INSTANCE.administrationClientFactory(),
            availableRolesToOpenFor, openForRoleNames).show(_mayEditValues);


    }

    /**
     * Switches between edit mode (text box, save and delete buttons) and display mode (head label,
     * drag handle, edit button). Each call reloads the text box from the stored title, so anything
     * typed but not saved is lost on cancel. The cursor is put after the last character.
     */
    private void showCustomizedTitleEditor(final boolean show) {

        _saveCustomizedTitlteIcon.setVisible(show);
        _deleteCustomizedTitleIcon.setVisible(show);
        _customizedTitleTextBox.setVisible(show);
        _editCustomizedTitleImage.setVisible(!show);


        final String customizedTitle = _component.getCustomizedTitle();
        _customizedTitleTextBox.setText(StringUtil.isBlank(customizedTitle) ? "" : customizedTitle);
        _customizedTitleTextBox.setFocus(show);
        _customizedTitleTextBox.setCursorPos(_customizedTitleTextBox.getText().length());
        _customizedTitleTextBox.setPlaceholder(_defaultTitle);

        final String title = StringUtil.isBlank(customizedTitle) ? _defaultTitle : customizedTitle;

        _dragHandleHeadLabel.setVisible(!show);
        _headLabel.setText(title);
        _headLabel.setTitle(title);
        _headLabel.setVisible(!show);

    }

    @UiHandler("_saveCustomizedTitlteIcon")
    void onSaveCustomizedTitleClick(final ClickEvent event) {
        saveCustomizedTitle();
    }

    @UiHandler("_editCustomizedTitleImage")
    void onEditCustomizedTitleClick(final ClickEvent event) {
        showCustomizedTitleEditor(true);
    }

    @UiHandler("_deleteCustomizedTitleIcon")
    void ondDeleteCustomizedTitleClick(final ClickEvent event) {
        // Clearing to null makes the display fall back to the default title.
        _component.setCustomizedTitle(null);
        showCustomizedTitleEditor(false);
    }

    @UiHandler("_customizedTitleTextBox")
    void onCustomizedTitleTextBoxKeyDown(final KeyDownEvent event) {
        // Enter saves and Escape cancels. preventDefault stops the browser's own handling of those
        // two keys, while other keys reach the text box as usual.
        switch (event.getNativeEvent().getKeyCode()) {
        case KeyCodes.KEY_ENTER:
            saveCustomizedTitle();
            event.preventDefault();
            break;
        case KeyCodes.KEY_ESCAPE:
            showCustomizedTitleEditor(false);
            event.preventDefault();
            break;
        default:
            break;
        }
    }

    /**
     * A blank entry is stored as null, not as whitespace. For example, "   " resets the label to
     * the default title.
     */
    private void saveCustomizedTitle() {
        final String title = _customizedTitleTextBox.getText();
        _component.setCustomizedTitle(StringUtil.isBlank(title) ? null : title);
        showCustomizedTitleEditor(false);
    }

    /**
     * Shortcut that uses CONFIGURABLE visibility.
     */
    public static ComponentConfiguratorWidget withRoleConfig(final String defaultTitle,
        final String moduleConfigurationMay, final ComponentPositionConfig component,
        final ComponentConfigurationEntityEditModel entityEditModel, final boolean mayCustomizedTitle) {
        return withRoleConfig(defaultTitle, moduleConfigurationMay, component, entityEditModel, mayCustomizedTitle,
            VisibilityOptions.CONFIGURABLE);
    }

    /**
     * Role settings are shown (showEditSettings is true) with the given visibility option.
     */
    public static ComponentConfiguratorWidget withRoleConfig(final String defaultTitle,
        final String moduleConfigurationMay, final ComponentPositionConfig component,
        final ComponentConfigurationEntityEditModel entityEditModel, final boolean mayCustomizedTitle,
        @Nonnull final VisibilityOptions visibility) {
        return new ComponentConfiguratorWidget(defaultTitle, moduleConfigurationMay, component, entityEditModel,
            mayCustomizedTitle, true, visibility);
    }

    /**
     * Passes no role label text, hides the edit settings and always uses CONFIGURABLE.
     */
    public static ComponentConfiguratorWidget withoutRoleConfig(final String defaultTitle,
        final ComponentPositionConfig component, final ComponentConfigurationEntityEditModel entityEditModel,
        final boolean mayCustomizedTitle) {
        return new ComponentConfiguratorWidget(defaultTitle, null, component, entityEditModel, mayCustomizedTitle,
            false, VisibilityOptions.CONFIGURABLE);
    }

    /**
     * Toggle the visual mode to see that a component is inactive.
     */
    private void toggleActiveState(final DivElement elem, final boolean active) {
        // The "inactive" style class on the drag area marks a disabled component visually.
        if (active) {
            elem.removeClassName("inactive");
        } else {
            elem.addClassName("inactive");
        }
    }

    /**
     * Radio buttons in the template are grouped by the component type's name, so widgets for the
     * same type share one radio group.
     */
    @UiFactory
    public RadioButton createRadioButton() {
        return new RadioButton(_component.getType().name());
    }

    /**
     * Show or hide the image to move the element.
     */
    public void showMoveImage(final boolean show) {
        _moveImage.setVisible(show);
    }

    /**
     * @return icon or label to use for drag a move handle
     */
    public Widget getDragHandleMoveIcon() {
        return _moveImage;
    }

    public Panel getDragHandleHeadLabel() {
        return _dragHandleHeadLabel;
    }

    public ComponentPositionConfig getComponent() {
        return _component;
    }

    /**
     * Maps the live checkbox value through the option, so a hidden checkbox still yields the fixed
     * result for the ALLWAYS_ options.
     */
    public boolean isComponentVisible() {
        return _visibilityOptions.isVisible(_enabled.getValue());
    }

    @Nonnull
    public List<String> getOpenFor() {
        // Returns the roles currently selected in the presenter, as a list.
        return _authoritiesPresenter.getSelected().asList();
    }

    public void fireOnSave() {
        if (_addtionalDataComponentConfiguratorWidget != null) {
            _addtionalDataComponentConfiguratorWidget.onSave();
        }
    }

    public void setAddtionalDataComponentConfiguratorWidget(
        @Nullable final AddtionalDataComponentConfiguratorWidget addtionalDataComponentConfiguratorWidget) {
        // The old content is cleared first, so the panel holds at most one extra widget; passing
        // null leaves the panel empty and hidden.
        _additionalSettings.clear();
        _addtionalDataComponentConfiguratorWidget = addtionalDataComponentConfiguratorWidget;
        final boolean visible = _addtionalDataComponentConfiguratorWidget != null;
        if (visible) {
            _additionalSettings.add(_addtionalDataComponentConfiguratorWidget);
        }
        _additionalSettings.setVisible(visible);
    }

    /**
     * Subclasses provide extra settings UI and persist their values when onSave is called through
     * fireOnSave.
     */
    public static abstract class AddtionalDataComponentConfiguratorWidget extends Composite {

        public abstract void onSave();
    }
}
