/*
 * Manages a variable number of input views for one dynamic attribute inside a single control
 * group. The configuration supplies label, mandatory flag, multiplicity range and initial values.
 * The constructor requests at least max(1, min) views from the InputViewProvider, then loads the
 * initial values. Views report back here: add appends a view while the maximum allows it, delete
 * clears a view and removes it only above the minimum, and changes go to the optional handler.
 * After each structural change to _viewList, updateViews refreshes the label, mandatory hint and
 * add icons.
 */
package de.braretix.onx.common.presentation.client.ui.form.impl;

import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.ellebex.toro.util.client.LoggingUtil;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.gwt.user.client.ui.HasWidgets;

import de.braretix.onx.common.presentation.client.ui.CommonClientFactory;
import de.braretix.onx.common.presentation.client.ui.form.ControlGroupView;
import de.braretix.onx.common.presentation.client.ui.form.DynamicAttributeInputView;
import de.braretix.onx.common.shared.model.attributes.Range;
import de.braretix.onx.container.shared.i18n.EntityConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EditDynamicAttributePresenter<T extends EditDynamicAttributePresenter.DynamicAttributePresenterConfig>
    implements DynamicAttributeInputView.Presenter<String> {

    /**
     * Minimal configuration which views must be able to provide.
     */
    @ParametersAreNonnullByDefault
    public interface DynamicAttributePresenterConfig {

        boolean isMandatory();

        @Nonnull
        String getLabel();

        @Nonnull
        Range getMultiplicity();

        @Nonnull
        ImmutableList<String> getInitialValues();

    }

    public interface DynamicAttributesChangedHandler {

        void valuesChanged();
    }

    /**
     * Creates a view to edit a "single" input attribute. The creator has access to all information required to build the
     * input view.
     */
    @ParametersAreNonnullByDefault
    public interface InputViewProvider {

        /**
         * Creates a new view for a new input.
         *
         * @return an optional, in case the view could not be created. Must not return null. Callers should nonetheless
         *         be prepared for null values
         */
        @Nonnull
        Optional<DynamicAttributeInputView<String>> createView(DynamicAttributeInputView.Presenter<String> presenter);
    }

    private final ArrayList<DynamicAttributeInputView<String>> _viewList = Lists.newArrayList();
    private final EntityConstants _entityConstants;
    private final ControlGroupView _controlGroupView;
    private final T _config;
    private final InputViewProvider _inputViewProvider;
    @CheckForNull
    private final DynamicAttributesChangedHandler _changeHandler;

    public EditDynamicAttributePresenter(final T config, final EntityConstants entityConstants,
        @Nullable final DynamicAttributesChangedHandler changeHandler, final InputViewProvider inputViewProvider,
        final CommonClientFactory clientFactory) {
        _config = config;
        _changeHandler = changeHandler;
        _inputViewProvider = inputViewProvider;
        _entityConstants = entityConstants;
        _controlGroupView = clientFactory.createControlGroupView();

        // At least one view is requested even when the minimum is zero; with min 3, three are
        // requested.
        final long numberOfInputs = Math.max(1, _config.getMultiplicity().getMin());
        for (int i = 0; i < numberOfInputs; i++) {
            addInputView();
        }

        // Runs even with no initial values because it ends in updateViews, which is what first
        // sets the label, mandatory hint and add icons.
        setValues(config.getInitialValues());
    }

    private void addInputView() {
        final Optional<DynamicAttributeInputView<String>> optionalView = _inputViewProvider.createView(this);
        // An absent Optional adds nothing, so the list may end up shorter than requested.
        if (optionalView.isPresent()) {
            _viewList.add(optionalView.get());
            _controlGroupView.addControls(optionalView.get().getAsControls());
        }
    }

    /**
     * Does <b>not</b> set the values!
     */
    private void updateViews() {
        final int numberOfViews = _viewList.size();

        _controlGroupView.setLabel(_config.getLabel());
        _controlGroupView.setMandatoryText(_config.isMandatory() ? _entityConstants.mandatory() : null);

        // The add icon shows while there is no maximum or the view count is below it; with max 3,
        // two views show it and three hide it.
        final boolean showAdd = !_config.getMultiplicity().hasMaximum() //
                || Preconditions.checkNotNull(_config.getMultiplicity().getMax()) > numberOfViews;

        for (int i = 0; i < numberOfViews; i++) {
            final DynamicAttributeInputView<String> view = _viewList.get(i);
            view.setAddSignVisible(showAdd);
        }
    }

    public void setValues(final List<String> values) {
        final int max = values.size();
        // Grows the list to one view per value but never shrinks it; with two views and one value,
        // the second view keeps whatever it held.
        for (int j = _viewList.size(); j < max; j++) {
            addInputView();
        }

        final Iterator<String> valueIt = values.iterator();
        final Iterator<DynamicAttributeInputView<String>> viewListIt = _viewList.iterator();
        while (valueIt.hasNext() && viewListIt.hasNext()) {
            viewListIt.next().setValue(valueIt.next());
        }

        updateViews();
    }

    public void appendToWidget(final HasWidgets parentWidget) {
        parentWidget.add(_controlGroupView.getControlGroup());
    }

    @Nonnull
    public List<String> getValue() {
        final ImmutableList.Builder<String> builder = ImmutableList.builder();
        for (final DynamicAttributeInputView<String> view : _viewList) {
            final String value = view.getValue();
            // Views whose value fails hasText are skipped and the rest are trimmed, so the list
            // can be shorter than the view count; a value of " 5 " comes back as "5".
            if (ClientStringUtil.hasText(value)) {
                builder.add(value.trim());
            }
        }
        return builder.build();
    }

    public void setErrorMessage(@Nullable final String errorMessage) {
        // The group's error flag is set inside the loop, so with no views neither it nor any
        // message changes; text that fails hasText clears every view's message.
        for (final DynamicAttributeInputView<?> i : _viewList) {
            if (ClientStringUtil.hasText(errorMessage)) {
                _controlGroupView.setInError(true);
                i.setErrorMessage(errorMessage);
            } else {
                _controlGroupView.setInError(false);
                i.clearErrorMessage();
            }
        }
    }

    public void setErrorMessage(final String errorMessage, final int inputIndex) {
        // An index at or past the view count is logged as an error and nothing is marked.
        if (_viewList.size() > inputIndex) {
            _controlGroupView.setInError(true);
            _viewList.get(inputIndex).setErrorMessage(errorMessage);
        } else {
            LoggingUtil.error(this, "no input for index " + inputIndex);
        }
    }

    @Override
    public void addRequest(final DynamicAttributeInputView<String> view) {
        // The requesting view is not used; a new view goes at the end of the list, and only while
        // the maximum has not been reached.
        if ((!_config.getMultiplicity().hasMaximum()) //
                || (Preconditions.checkNotNull(_config.getMultiplicity().getMax()) > _viewList.size())) {
            addInputView();
            updateViews();
        }
    }

    @Override
    public void deleteRequest(final DynamicAttributeInputView<String> view) {
        view.setValue(null); // make sure value is not returned by getValue()

        // Clearing comes first, so a view at the minimum stays but is emptied; even with min 0 a
        // single remaining view is kept, because the floor is at least 1.
        if (_viewList.size() > Math.max(1, _config.getMultiplicity().getMin())) {
            view.removeFromParent();
            _viewList.remove(view);
            updateViews();
            valueChanged();
        }

    }

    @Override
    public void valueChanged() {
        // The handler is optional; without one, change events are dropped.
        if (null != _changeHandler) {
            _changeHandler.valuesChanged();
        }
    }

    @Nonnull
    public T getConfig() {
        return _config;
    }
}
