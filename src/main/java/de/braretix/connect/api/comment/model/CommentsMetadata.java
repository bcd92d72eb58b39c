/*
 * Value pair of a comment count and a flag saying whether commenting is allowed, both fixed in the
 * constructor.
 */
package de.braretix.connect.api.comment.model;

public class CommentsMetadata {
  private final int _count;

  private final boolean _mayComment;

  public CommentsMetadata(final int count, final boolean mayComment) {
    _count = count;
    _mayComment = mayComment;
  }

  public int getCount() {
    return _count;
  }

  public boolean isMayComment() {
    return _mayComment;
  }
}
