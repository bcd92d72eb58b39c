/*
 * Request body for editing a comment, built by Jackson through the annotated constructor.
 * editorModel may be absent; text carries no nullness mark and is stored without checks.
 */
package de.braretix.connect.api.comment.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

public class CommentUpdateModel {
  private final String _text;

  private final String _editorModel;

  @JsonCreator
  public CommentUpdateModel(@JsonProperty("text") final String text,
						   @Nullable @JsonProperty("editorModel") final String editorModel) {
    _text = text;
    _editorModel = editorModel;
  }

  public String getText() {
    return _text;
  }

  @CheckForNull
  public String getEditorModel() {
    return _editorModel;
  }
}
