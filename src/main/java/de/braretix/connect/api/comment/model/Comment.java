/*
 * Holds the read-only API view of a comment that the comment converter builds from backend data.
 * Both dates pass through Dates.clone when stored and again when returned. The other fields,
 * including the permission set, are stored and handed out as received. Id, parent id, text, posted
 * date, permissions and like are declared non-null, while author, edit date, custom info and
 * editor model may be null.
 */
package de.braretix.connect.api.comment.model;

import de.braretix.connect.api.common.model.Action;
import de.braretix.connect.api.like.model.Like;
import de.braretix.connect.api.person.model.Person;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Date;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class Comment {
  private final CommentId _id;

  private final ItemId _parentId;

  private final Person _author;

  private final String _text;

  private final String _editorModel;

  private final Date _postedDate;

  private final Date _editDate;

  private final String _customInfo;

  /**
   * Actions the caller may perform on this comment; the converter fills it with DELETE and EDIT
   * only.
   */
  private final Set<Action> _may;

  /**
   * Never null; the converter uses Like.EMPTY when no like status exists.
   */
  private final Like _like;

  public Comment(@Nonnull final CommentId id, @Nonnull final ItemId parentId, @Nullable final Person author,
      @Nonnull final String text, @Nonnull final Date postedDate, @Nullable final Date editDate,
      @Nullable final String customInfo, @Nonnull final Set<Action> may, @Nonnull final Like like,
      @Nullable final String editorModel) {
    this._id = id;
    this._parentId = parentId;
    this._text = text;
    this._postedDate = Dates.clone(postedDate);
    // The edit date is nullable, so Dates.clone is also reached with null here for a comment that
    // was never edited.
    this._editDate = Dates.clone(editDate);
    this._customInfo = customInfo;
    this._may = may;
    _like = like;
    _author = author;
    _editorModel = editorModel;
  }

  @Nonnull
  public CommentId getId() {
    return _id;
  }

  @Nonnull
  public ItemId getParentId() {
    return _parentId;
  }

  @CheckForNull
  public Person getAuthor() {
    return _author;
  }

  @Nonnull
  public String getText() {
    return _text;
  }

  @Nonnull
  public Date getPostedDate() {
    // Returns the result of Dates.clone rather than the field itself, matching the constructor.
    return Dates.clone(_postedDate);
  }

  @CheckForNull
  public String getCustomInfo() {
    return _customInfo;
  }

  @Nonnull
  public Set<Action> getMay() {
    return _may;
  }

  @Nonnull
  public Like getLike() {
    return _like;
  }

  @CheckForNull
  public Date getEditDate() {
    // Can be null for an unedited comment, as the constructor allows.
    return Dates.clone(_editDate);
  }

  @CheckForNull
  public String getEditorModel() {
    return _editorModel;
  }
}
