/*
 * Kinds of item an API filter can target. A visitor lets callers handle each kind in its own
 * method instead of switching on the enum.
 */
package de.braretix.connect.api.common.model;

import javax.annotation.Nonnull;

public enum ApiFilterType {
  PROFILE {
    @Override
    public void accept(@Nonnull final ApiFilterTypeVisitor visitor) {
      visitor.visitProfile();
    }
  },
  ENTITY {
    @Override
    public void accept(@Nonnull final ApiFilterTypeVisitor visitor) {
      visitor.visitEntity();
    }
  },
  WORKSTREAM_MESSAGE {
    @Override
    public void accept(@Nonnull final ApiFilterTypeVisitor visitor) {
      visitor.visitWorkstreamMessage();
    }
  },
  DOCUMENT {
    @Override
    public void accept(@Nonnull final ApiFilterTypeVisitor visitor) {
      visitor.visitDocument();
    }
  };

  /**
   * Each constant calls the visitor method of its own kind, so adding a constant requires a new
   * visitor method and an override here.
   */
  public abstract void accept(@Nonnull final ApiFilterTypeVisitor visitor);

  public abstract static class ApiFilterTypeVisitor {

    public abstract void visitProfile();

    public abstract void visitEntity();

    public abstract void visitWorkstreamMessage();

    public abstract void visitDocument();
  }
}
