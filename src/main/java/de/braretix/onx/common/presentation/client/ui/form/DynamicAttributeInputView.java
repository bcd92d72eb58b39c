/*
 * Defines one editable value slot and its callbacks: the view hands out a controls widget, takes
 * and returns a value and error text, and reports delete, add and change actions to the Presenter
 * it is given.
 */
package de.braretix.onx.common.presentation.client.ui.form;

import com.google.gwt.user.client.ui.Widget;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface DynamicAttributeInputView<T> {

    public interface Presenter<T> {

        void deleteRequest(@Nonnull DynamicAttributeInputView<T> view);

        void addRequest(@Nonnull DynamicAttributeInputView<T> view);

        void valueChanged();

    }

    @Nonnull
    Widget getAsControls();

    void setValue(@Nullable T value);

    void setErrorMessage(@Nonnull String errorMessage);

    void clearErrorMessage();

    @CheckForNull
    T getValue();

    void setAddSignVisible(boolean visible);

    void setPresenter(@Nonnull Presenter<T> presenter);

    void removeFromParent();

}
