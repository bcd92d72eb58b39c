package de.braretix.onx.multiwiki.presentation.client.ui.views;

import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * View that represents a multiwiki section.
 */
@ParametersAreNonnullByDefault
public interface MultiWikiSectionView extends IsWidget {

    /**
     * Callbacks fired by the section's action anchors; the view only forwards clicks and holds no
     * state of its own.
     */
    interface Presenter {

        /**
         * Called when the fold action is clicked; the presenter decides the new state and reports
         * it back through setFoldIconType and setContentVisible.
         */
        void onFold();

        void onMoveUp();

        void onMoveDown();

        void onDelete();

        /**
         * Signalizes the presenter to show the content of the view (i.e., the editor)
         */
        void openSection();

    }

    /**
     * @return a panel for the section's headline
     */
    @Nonnull
    AcceptsOneWidget getHeadlineContainer();

    /**
     * Only updates the icon; content visibility is set separately, so both calls are needed to
     * keep them in step.
     */
    void setFoldIconType(IconType icon);

    /**
     * Also toggles the "folded" style name, which is set exactly when the content is hidden.
     */
    void setContentVisible(boolean visible);

    /**
     * @return the container for the visibility check boxes.
     */
    @Nonnull
    AcceptsOneWidget getVisibilityContainer();

    /**
     * @return the container for the section's content
     */
    @Nonnull
    AcceptsOneWidget getEditorContainer();

    /**
     * Opens all (nested) folds towards the view's editor widget and scrolls it into view.
     *
     * @param headingElement
     *            the heading element to which we want to scroll, if it is <code>null</code> scroll to the widget's
     *            element
     */
    void openParentsAndScrollTo(@Nullable Element headingElement);

    /**
     * Makes the move up action available.
     *
     * @param enabled
     */
    void setMoveUpEnabled(boolean enabled);

    /**
     * Makes the move down action available.
     */
    void setMoveDownEnabled(boolean enabled);

    /**
     * Sets the visibility of the move up/down action.
     *
     * @param visible
     */
    void setMoveActionsVisible(boolean visible);

    /**
     * Sets the visibility of the delete action.
     *
     * @param visible
     */
    void setDeleteActionVisible(boolean visible);

    /**
     * The enablement of the button to delete the respective section.
     */
    void setDeleteEnabled(boolean enabled);

    /**
     * Returns the heading element at the specified index. The index points to the gather list of all heading elements
     * present within the section editor area.
     *
     * @param headingIndex
     *            the heading index
     * @return the heading element at the specified index, or <code>null</code> if no such exists.
     */
    @CheckForNull
    Element getHeadingElement(int headingIndex);

}
