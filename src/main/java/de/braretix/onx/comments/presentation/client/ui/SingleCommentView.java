/*
 * Contract between the single comment widget and its presenter. The presenter pushes comment data
 * and permissions in through the setters, and the view reports edit and delete clicks back through
 * the nested Presenter interface.
 */
package de.braretix.onx.comments.presentation.client.ui;

import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.like.presentation.client.ui.LikeView;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Show a single comment.
 */
@ParametersAreNonnullByDefault
public interface SingleCommentView extends IsWidget {
  void setEditAllowed(boolean visible);

  void setDeleteAllowed(boolean visible);

  void setCustomInfoDescription(@Nullable String description);

  void setAuthor(@Nullable PersonTeaserModel person);

  void setText(String text, int maxDisplayLength);

  void setPostedAt(Date postedAt);

  void setEditedAt(@Nullable Date editedAt);

  /**
   * Exposes the like component so a separate like presenter can drive it.
   */
  @Nonnull
  LikeView likeView();

  interface Presenter {
    void onDelete();

    void onEdit();
  }
}
