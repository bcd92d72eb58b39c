/*
 * Declares the view and presenter pair for choosing one reviewer. The view exposes add and remove
 * button visibility, help and error display, resets, a default reviewer, and the selected person
 * id, which may be null. The nested presenter receives value changes, add and remove requests and
 * errors, and it reports its review stage.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.HasOneWidget;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

public interface ReviewerSelectionView extends IsWidget {

    void setAddButtonVisible(final boolean addButtonVisible);

    void setRemoveButtonVisible(final boolean removeButtonVisible);

    void remove();

    void reset();

    /**
     * May return null, so callers must check the result before using it.
     */
    @CheckForNull
    PersonId getValue();

    void setHelpMessage(@Nonnull String msg);

    void setErrorState(final boolean error);

    void resetToDefault();

    void setDefaultSelection(@Nullable PersonTeaserModel defaultReviewer);

    @ParametersAreNonnullByDefault
    public interface Presenter {

        void show(HasOneWidget container);

        void remove();

        void addReviewer();

        void valueChanged(@Nullable PersonId id);

        void addError(String msg);

        int getReviewStage();

        @CheckForNull
        PersonId getValue();

        void showAdd(final boolean showAdd);

        void showRemove(final boolean showRemove);

    }

}
