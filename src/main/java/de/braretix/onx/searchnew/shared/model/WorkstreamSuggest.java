/*
 * Suggestion entry for a workstream message, keyed by WorkstreamMessageId and typed by
 * ComponentType, with no fields beyond its SuggestModel base.
 */
package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

/**
 * Suggestion of a workstream message (microblog posting).
 */
public class WorkstreamSuggest extends SuggestModel<WorkstreamMessageId, ComponentType> {

  private static final long serialVersionUID = 1L;

  public WorkstreamSuggest() {
    super();
  }

  @Override
  public <T> T visit(final SearchSuggestModelVisitor<T> visitor) {
    // Routes the visitor to its workstream branch.
    return visitor.visitWorkstream(this);
  }
}
