/*
 * Request body for creating a comment. Jackson builds it through the annotated constructor from
 * the JSON properties parentId, text, customInfo and editorModel. Only parentId and text are
 * marked non-null, and all values are stored as given and exposed through getters alone.
 */
package de.braretix.connect.api.comment.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.onx.container.shared.model.GlobalId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class CommentPost {
  private final GlobalId _parentId;
  
  private final String _text;

  private final String _editorModel;

  private final String _customInfo;

  /**
   * Jackson maps each JSON property by name to its parameter. The nullness annotations are not
   * checked here, so an absent text arrives as null.
   */
  @JsonCreator
  public CommentPost(@Nonnull @JsonProperty("parentId") final GlobalId parentId,
      @Nonnull @JsonProperty("text") final String text,
      @Nullable @JsonProperty("customInfo") final String customInfo,
      @Nullable @JsonProperty("editorModel") final String editorModel) {
    _parentId = parentId;
    _text = text;
    _customInfo = customInfo;
    _editorModel = editorModel;
  }
  
  @Nonnull
  public GlobalId getParentId() {
    return _parentId;
  }

  @Nonnull
  public String getText() {
    return _text;
  }
  
  @CheckForNull
  public String getCustomInfo() {
    return _customInfo;
  }

  @CheckForNull
  public String getEditorModel() {
    return _editorModel;
  }
}
