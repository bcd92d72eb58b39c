/*
 * Presents one comment. The constructor gets a view bound to this presenter from the client
 * factory and attaches a LikePresenter to that view's like component. showComment must run before
 * edit or delete do anything, because it stores the comment whose permission set gates both
 * actions. It also pushes every field into the view. Deleting is left to subclasses through the
 * protected onDelete(GenericComment).
 */
package de.braretix.onx.comments.presentation.client.ui;

import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.comments.shared.model.GenericComment;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.like.presentation.client.presenter.LikePresenter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Generic comment presenter.
 */
@ParametersAreNonnullByDefault
public abstract class SingleCommentPresenter implements SingleCommentView.Presenter {

  private final SingleCommentView _commentWidget;
  private final ClientFactory _clientFactory;
  private final String _customInfoDescription;
  private final LikePresenter _likePresenter;
  private GenericComment _comment;

  /**
   * customInfoDescription is the label put in front of each comment's custom info; a null or blank
   * label hides the custom info line for every comment.
   */
  public SingleCommentPresenter(final ClientFactory clientFactory, @Nullable final String customInfoDescription) {
    _clientFactory = clientFactory;
    _customInfoDescription = customInfoDescription;
    _commentWidget = _clientFactory.commentClientFactory().singleComponentView(this);
    _likePresenter = new LikePresenter(clientFactory, _commentWidget.likeView());
  }

  @Override
  public void onEdit() {
    if (isEditAllowed()) {
      // A new edit presenter is made on each click and gets this presenter along with the current
      // comment.
      new EditCommentPresenter(_clientFactory, this).show(_comment);
    }
  }

  @Override
  public void onDelete() {
    if (isDeleteAllowed()) {
      onDelete(_comment);
    }
  }

  protected abstract void onDelete(GenericComment comment);

  public void showComment(final GenericComment comment) {
    _comment = comment;
    final String customInfo = comment.getCustomInfo();
    // Both parts must be non-blank. The label "Rating:" with custom info "5" gives "Rating: 5",
    // while either one blank passes null so the view hides the line.
    _commentWidget.setCustomInfoDescription(
        StringUtil.isBlank(customInfo) || StringUtil.isBlank(_customInfoDescription)
            ? null
            : _customInfoDescription + " " + customInfo
    );
    _commentWidget.setAuthor(comment.getAuthor());
    _commentWidget.setText(comment.getText(), _clientFactory.getHostPropertiesBean().getCommentsDisplayedLength());
    _likePresenter.setId(comment.getId());
    _commentWidget.setPostedAt(comment.getPostedAt());
    _commentWidget.setEditedAt(comment.getEditedAt());
    // The edit and delete links reflect this comment's permissions at the moment it is shown, not
    // later changes.
    _commentWidget.setEditAllowed(isEditAllowed());
    _commentWidget.setDeleteAllowed(isDeleteAllowed());
  }

  /**
   * Returns false until showComment has run, so clicks before then are ignored.
   */
  private boolean isEditAllowed() {
    return _comment != null && _comment.getPermissions().contains(StaticAction.COMMENT_EDIT);
  }

  private boolean isDeleteAllowed() {
    return _comment != null && _comment.getPermissions().contains(StaticAction.COMMENT_DELETE);
  }

  @Nonnull
  public IsWidget getView() {
    return _commentWidget;
  }
}
