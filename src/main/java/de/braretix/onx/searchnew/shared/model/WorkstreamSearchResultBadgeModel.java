package de.braretix.onx.searchnew.shared.model;

import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;
import de.braretix.onx.workstream.shared.model.attachments.Attachment;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Search result badge of a workstream message: its author, the profile or entities it was posted to, its
 * message type and attachments.
 */
public class WorkstreamSearchResultBadgeModel extends AbstractSearchResultBadgeModel<WorkstreamMessageId, ComponentType> {

  private static final long serialVersionUID = 1L;

  private PersonTeaserModel _author;

  private PersonTeaserModel _linkedProfile;

  private WorkstreamMessageType _workstreamMessageType;

  /**
   * Starts empty, so getAttachments never returns null, even when setAttachments is never called.
   */
  private ImmutableList<Attachment> _attachments = ImmutableList.of();

  public WorkstreamSearchResultBadgeModel() {
    super();
  }

  @Override
  public <T> T visit(final SearchResultBadgeVisitor<T> visitor) {
    return visitor.visitWorkstream(this);
  }

  @CheckForNull
  public PersonTeaserModel getAuthor() {
    return _author;
  }

  public void setAuthor(@Nullable final PersonTeaserModel author) {
    _author = author;
  }

  /**
   * The profile the message was posted on; null for messages posted in an entity.
   */
  @CheckForNull
  public PersonTeaserModel getLinkedProfile() {
    return _linkedProfile;
  }

  public void setLinkedProfile(@Nullable final PersonTeaserModel linkedProfile) {
    _linkedProfile = linkedProfile;
  }

  @CheckForNull
  public WorkstreamMessageType getWorkstreamMessageType() {
    return _workstreamMessageType;
  }

  public void setWorkstreamMessageType(@Nullable final WorkstreamMessageType workstreamMessageType) {
    _workstreamMessageType = workstreamMessageType;
  }

  @Nonnull
  public ImmutableList<Attachment> getAttachments() {
    return _attachments;
  }

  public void setAttachments(@Nullable final Iterable<? extends Attachment> attachments) {
    // A null argument resets the list to empty instead of storing null. The copy keeps later
    // changes by the caller out.
    _attachments = attachments != null ? ImmutableList.<Attachment>copyOf(attachments) : ImmutableList.<Attachment>of();
  }

  /**
   * The icon of the message: a comment for microblog postings, an info sign for the messages the platform
   * writes.
   */
  @Nonnull
  public IconType getIcon() {
    // Only MICROBLOG_POSTING gets COMMENT. Every other type, including a type that is still null,
    // gets INFO_SIGN.
    return WorkstreamMessageType.MICROBLOG_POSTING == _workstreamMessageType ? IconType.COMMENT : IconType.INFO_SIGN;
  }
}
