package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.ui.ActionContainer;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiFactory;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DeckPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.shared.i18n.BasicConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * abstract composite combining all usual functionality to edit any type of value.
 *
 * @param <T> type of value to edit
 */
public abstract class AbstractInPlaceEdit<T> extends Composite implements HasValueChangeHandlers<T>, InPlaceEditable {

    /**
     * view modes to switch to in edit mode.
     * The constants need to correspond to the DeckIndex in the ui.xml
     */
    public enum ViewMode {
        /**
         * The indices must match the order of the deck children in the template, or modes show the
         * wrong panel.
         */
        DECK_INDEX_VIEW(0),
        DECK_INDEX_EDIT(1),
        DECK_INDEX_WAIT(2);

        private int _i;

        private ViewMode(final int i) {
            _i = i;
        }

        public int getIdx() {
            return _i;
        }
    }

    /**
     * binder for the template of this component
     */
    @UiTemplate("templates/AbstractInPlaceEdit.ui.xml")
    interface AbstractInPlaceEditUiBinder extends UiBinder<DeckPanel, AbstractInPlaceEdit<?>> {

    }

    /**
     * Interface to signal switching of view mode
     */
    public interface SwitchModeHandler<K> {
        void onSwitchMode(AbstractInPlaceEdit<K> widget, ViewMode newViewMode);
    }

    /** binder to create user interfaces */
    private static final AbstractInPlaceEditUiBinder UIBINDER = GWT.<AbstractInPlaceEditUiBinder>create(
            AbstractInPlaceEditUiBinder.class);

    /** click handler to switch view mode to edit mode */
    protected final ClickHandler _editHandler = new ClickHandler() {
        // Clicks are ignored while not editable, and the editor is filled with the stored value
        // each time it opens, dropping earlier unsaved edits.
        @Override
        public void onClick(final ClickEvent event) {
            if (_editable) {
                setViewMode(ViewMode.DECK_INDEX_EDIT);
                setEditValue(_value);
            }
        }
    };

    /** main ui element of the component */
    @UiField
    DeckPanel _deck;

    /** holds the widget to display the current value */
    @UiField
    SimplePanel _showPanel;

    /** holds actions that are visible in view mode */
    @UiField
    ActionContainer _showActions;

    /** holds actions that are visible in edit mode */
    @UiField
    ActionContainer _editActions;

    /** link to switch to edit mode */
    @UiField
    IconAnchor _editLink;

    /** holds the widget to edit the current value */
    @UiField
    SimplePanel _editPanel;

    /** link to switch back to view mode and persist the changes */
    @UiField
    IconAnchor _saveLink;

    /** empty holder panel for a description */
    @UiField
    SimplePanel _description;

    /** holder for a potential validation error message */
    @UiField
    InlineFeedbackWidget _errorMessage;

    /** holds the widget to display the current value during async save */
    @UiField
    SimplePanel _waitPanel;

    /** current value holder */
    private T _value;
    /**
     * When true, a save shows the wait panel and stays there until the owner switches modes after
     * its own async work.
     */
    private boolean _asyncEnabled;
    private boolean _editable = true;
    private final List<SwitchModeHandler<T>> _switchModeHandlers = new ArrayList<SwitchModeHandler<T>>();
    private boolean _showControls = true;

    /**
     * Initializes the component to the passed default value.
     *
     * @param value default value
     **/
    public AbstractInPlaceEdit(final T value) {
        // The UI binder must fill the fields first; every later step in this constructor uses
        // them.
        initWidget(UIBINDER.createAndBindUi(this));

        _errorMessage.hide();

        _value = value;
        // The deck starts with no visible panel, so this always switches and notifies listeners,
        // though none can be registered yet.
        setViewMode(ViewMode.DECK_INDEX_VIEW);

        _editLink.addClickHandler(_editHandler);
        _saveLink.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                saveText();
            }
        });

        _description.setVisible(false);
    }

    /**
     * Callback for the clicking on the "update" link and thus save the text.
     */
    protected void saveText() {

        // Nothing is stored or fired when validation fails; the editor stays open and shows the
        // message.
        final String error = validate(getEditValue());
        // check validation error
        if (error == null) {
            // update value and view
            _value = getEditValue();
            _errorMessage.hide();
            // The show panel is refreshed even in async mode so returning to view mode shows the
            // saved value.
            setShowValue(_value);
            if (_asyncEnabled) {
                // show wait view if async enabled
                setWaitValue(_value);
                setViewMode(ViewMode.DECK_INDEX_WAIT);
            } else {
                setViewMode(ViewMode.DECK_INDEX_VIEW);
            }
            // Fired after the mode switch, so handlers see the wait or view mode already set.
            ValueChangeEvent.fire(this, _value);
        } else {
            // show validation error
            _errorMessage.setMessage(error);
            _errorMessage.show(InlineFeedbackWidget.InlineType.ERROR);
        }
    }

    /**
     * The edited value is not copied back; the stored value stays as it was.
     */
    public void cancelEdit() {
        _errorMessage.hide();

        setViewMode(ViewMode.DECK_INDEX_VIEW);
    }

    public void setAsyncEnabled(final boolean asyncEnabled) {
        this._asyncEnabled = asyncEnabled;
    }

    // methodes to implement in derived components

    /**
     * Set the display value.
     *
     * @param value to display.
     */
    protected abstract void setShowValue(T value);

    /**
     * Set the edit value.
     *
     * @param value to edit.
     */
    protected abstract void setEditValue(T value);

    /**
     * Returns the edited value
     *
     * @return current value of edit view
     */
    protected abstract T getEditValue();

    /**
     * Set the wait value.
     *
     * @param value to display in wait mode.
     */
    protected abstract void setWaitValue(T value);

    /**
     * validates a value to edit in order to check whether it is valid and can be set.
     *
     * @param value
     *            to edit
     * @return detailed error message if validation reveals an error or <code>null</code> if everything is all
     *         right
     */
    protected abstract String validate(T value);

    /**
     * Adds a value change handler.
     *
     * @param handler the handler to add
     */
    @Override
    public HandlerRegistration addValueChangeHandler(final ValueChangeHandler<T> handler) {
        return addHandler(handler, ValueChangeEvent.getType());
    }

    // methodes to be used from derived components

    /**
     * Sets the given widget as show widget
     *
     * @param showWidget new show widget
     */
    protected void setShowWidget(final Widget showWidget) {
        _showPanel.setWidget(showWidget);
    }

    /**
     * Sets the given widget as edit widget
     *
     * @param editWidget new edit widget
     */
    protected void setEditWidget(final Widget editWidget) {
        _editPanel.setWidget(editWidget);
    }

    /**
     * Sets the given widget as wait widget
     *
     * @param waitWidget new wait widget
     */
    protected void setWaitWidget(final Widget waitWidget) {
        _waitPanel.setWidget(waitWidget);
    }

    // methodes that should not be overwritten in derived components

    /**
     * Returns the current value.
     *
     * @return current value of this component
     */
    public T getValue() {
        return _value;
    }

    /**
     * Sets the given value.
     *
     * @param value to set
     */
    public void setValue(final T value) {
        // Only the panel currently visible is refreshed; the others receive the value when their
        // mode opens.
        _value = value;
        if (_deck.getVisibleWidget() == ViewMode.DECK_INDEX_VIEW.getIdx()) {
            setShowValue(_value);
        } else if (_deck.getVisibleWidget() == ViewMode.DECK_INDEX_EDIT.getIdx()) {
            setEditValue(_value);
        } else if (_deck.getVisibleWidget() == ViewMode.DECK_INDEX_WAIT.getIdx()) {
            setWaitValue(_value);
        }
    }

    /**
     * Switches to view mode and refreshes the show value.
     */
    public void switchToViewMode() {
        setViewMode(ViewMode.DECK_INDEX_VIEW);
        setShowValue(_value);
    }

    /**
     * Switches to the given view mode.
     *
     * @param mode to switch to
     */
    public void setViewMode(final ViewMode mode) {
        // Switching to the current mode does nothing and fires no event, so handlers see only real
        // changes.
        if (_deck.getVisibleWidget() != mode.getIdx()) {
            _deck.showWidget(mode.getIdx());
            raiseSwitchModeEvent(mode);
        }
    }

    /**
     * Set whether when set editable the in place editable component will be editable.
     *
     * @param editable true if it becomes editable
     */
    public void setEditable(final boolean editable) {
        _editable = editable;
        updateEditLinkVisibility();
        // Turning editing off also leaves any edit or wait mode, throwing away unsaved edits.
        if (!editable) {
            // switch to view mode when set to uneditable.
            switchToViewMode();
        }
    }

    /**
     * Updates the visibility of the edit link.
     */
    private void updateEditLinkVisibility() {
        // The edit link is shown only when both editing and controls are enabled.
        _editLink.setVisible(_editable && _showControls);
    }

    /**
     * Sets a description to show

     * @param description sone description to show below the component if necessary

     */
    public void setDescription(final String description) {
        this._description.setVisible(true);
        this._description.setWidget(new Label(description));
    }

    /**
     * Sets the text of the edit link.
     *
     * @param text of the link
     */
    public void setEditLinkText(final String text) {
        _editLink.setText(text);
    }

    public boolean isAsyncEnabled() {
        return _asyncEnabled;
    }

    /**
     * Creates the basic constants in a proxied manor.
     *
     * @return an object that serves as a proxy for the basic constants.
     */
    @UiFactory
    public BasicConstants createBasicConstants() {
        return I18nMediator.BASIC_CONSTANTS;
    }

    /**
     * Whether this component is in an editable state?
     *
     * @return true if it might be in an editable state
     */
    @Override
    public boolean isEditable() {
        return _editable;
    }

    /**
     * Switches to the edit mode.
     *
     * @return always true
     */
    @Override
    public boolean switchToEditMode() {
        // Unlike the edit link, this ignores the editable flag.
        setViewMode(ViewMode.DECK_INDEX_EDIT);
        setEditValue(_value);
        return true;
    }

    /**
     * Whether it is normally not in any editing state.
     *
     * @return true if it really is in view mode
     */
    public boolean isInViewMode() {
        return _deck.getVisibleWidget() == ViewMode.DECK_INDEX_VIEW.getIdx();
    }

    /**
     * Indicates to the component to save the value if it is currently in an editing state.
     */
    @Override
    public void saveIfInEditMode() {
        // Only saves from edit mode, so a component in view or wait mode is never saved again.
        if (_deck.getVisibleWidget() == ViewMode.DECK_INDEX_EDIT.getIdx()) {
            saveText();
        }
    }

    /**
     * Add a new action that is visible in view mode.
     *
     * @param action the action to add
     */
    public void addShowAction(final Widget action) {
        _showActions.add(action);
    }

    public void removeShowAction(final Widget action) {
        _showActions.remove(action);
    }

    /**
     * Add a new action that is visible in edit mode.
     *
     * @param action the action to add
     */
    public void addEditAction(final Widget action) {
        _editActions.add(action);
    }

    public void removeEditAction(final Widget action) {
        _editActions.remove(action);
    }

    /**
     * Creates a keydown handler that cancels the editing if escape hit and saves on enter if requested
     *
     * @param handleEnter if true then the changes will be saved also if ENTER key hit down
     * @return a key down handler
     */
    public KeyDownHandler getKeyDownHandler(final boolean handleEnter) {
        return new KeyDownHandler() {
            @Override
            public void onKeyDown(final KeyDownEvent event) {
                switch (event.getNativeEvent().getKeyCode()) {
                    case KeyCodes.KEY_ENTER:
                        // Without handleEnter, Enter is left to the edit widget, for example as a
                        // newline in a text area.
                        if (handleEnter) {
                            saveText();
                        }
                        break;
                    case KeyCodes.KEY_ESCAPE:
                        // Escape cancels no matter which mode is showing.
                        cancelEdit();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Sets the save link floating to the right
     *
     * @param floatRight if true floating to the right
     */
    public void setSaveLinkFloatRight(final boolean floatRight) {
        // Passing false does not remove a style that was added before.
        if (floatRight) {
            _saveLink.addStyleName("float-right");
        }
    }

    /**
     * adds a new {@link SwitchModeHandler} that is triggered each time the current view mode changes in the setViewMode
     * method
     *
     * @param handler a switch mode handler
     */
    public void addSwitchModeHandler(final SwitchModeHandler<T> handler) {
        _switchModeHandlers.add(handler);
    }

    /**
     * removes a given {@link SwitchModeHandler}
     *
     * @param handler a switch mode handler
     */
    public void removeSwitchModeHandler(final SwitchModeHandler<T> handler) {
        _switchModeHandlers.remove(handler);
    }

    /**
     * raises a {@link SwitchModeHandler} and calls the onSwitchMode method on it
     *
     * @param viewMode the new view mode
     */
    private void raiseSwitchModeEvent(final ViewMode viewMode) {
        // Call notify listeners for any subclasses that want to know about
        // mode
        // changes.
        for (final SwitchModeHandler<T> switchModeHandler : _switchModeHandlers) {
            switchModeHandler.onSwitchMode(this, viewMode);
        }
    }

    /**
     * Sets whether the action icons should be shown.
     *
     * @param showControls true if the controls should be shown.
     */
    public void setShowControls(final boolean showControls) {
        // Hides the save link and the edit link together; the edit link still also needs the
        // editable flag.
        this._showControls = showControls;
        _saveLink.setVisible(showControls);
        updateEditLinkVisibility();
    }

}
