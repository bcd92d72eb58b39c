package de.braretix.connect.api.module.model;

import de.braretix.onx.common.shared.model.component.StaticComponentType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Content of one raw editor slot of an entity: which slot (RAW_EDITOR1..4) and its text.
 */
public class RawEditorModel {

  private final StaticComponentType _type;
  private final String _text;

  public RawEditorModel(final StaticComponentType type, @Nullable final String text) {
    _type = type;
    // The text may be null, and getText passes it on unchanged. The slot type is expected
    // non-null, as getType promises.
    _text = text;
  }

  @Nonnull
  public StaticComponentType getType() {
    return _type;
  }

  @CheckForNull
  public String getText() {
    return _text;
  }
}
