package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The selected search context with the id it refers to: an entity for the entity contexts, a profile for the
 * "my content" contexts (none means the current user).
 */
public class SearchContextModel implements Serializable {

  private static final long serialVersionUID = 1L;

  private SearchContext _selectedContext;

  private GlobalId _contextId;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  SearchContextModel() {
    super();
  }

  public SearchContextModel(@Nonnull final SearchContext selectedContext, @Nullable final GlobalId contextId) {
    _selectedContext = selectedContext;
    // The id is kept as given, without checking that its kind fits the context.
    _contextId = contextId;
  }

  @Nonnull
  public static SearchContextModel create(@Nonnull final SearchContext selectedContext, @Nullable final GlobalId contextId) {
    // Same as the constructor.
    return new SearchContextModel(selectedContext, contextId);
  }

  @Nonnull
  public SearchContext getSelectedContext() {
    return _selectedContext;
  }

  @CheckForNull
  public GlobalId getContextId() {
    return _contextId;
  }

  /**
   * The context id if it is an entity id, else null.
   */
  @CheckForNull
  public EntityId getContextEntityId() {
    // Null both when no id is set and when the id is a profile id or another kind of global id.
    return _contextId instanceof EntityId ? (EntityId) _contextId : null;
  }

  /**
   * The context id if it is a profile id, else null.
   */
  @CheckForNull
  public ProfileId getContextProfileId() {
    // Null both when no id is set and when the id is of another kind.
    return _contextId instanceof ProfileId ? (ProfileId) _contextId : null;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(_selectedContext, _contextId);
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof SearchContextModel)) {
      return false;
    }
    final SearchContextModel other = (SearchContextModel) obj;
    // Contexts compare as enum constants by identity, the id by equals.
    return _selectedContext == other._selectedContext && Objects.equal(_contextId, other._contextId);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("selectedContext", _selectedContext).add("contextId", _contextId).toString();
  }
}
