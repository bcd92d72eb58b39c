/*
 * Client event telling listeners that the workstream changed. It always carries the kind of
 * change, and can also carry the affected item and a Workstream of new messages. All fields are
 * final, so an event cannot change after it is built.
 */
package de.braretix.onx.workstream.presentation.client.events;

import de.braretix.onx.common.presentation.client.events.ClientEvent;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.shared.model.Workstream;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class WorkstreamChangedEvent implements ClientEvent {
  
  public enum EventType {
    NEW_MESSAGE, REFRESH_WORKSTREAM, DELETED_MESSAGE
  }
  
  private final EventType _eventType;
  private final ItemId _itemId;
  private final Workstream _newMessages;
  
  public WorkstreamChangedEvent(final EventType eventType,
                                @Nullable final ItemId itemId,
                                @Nullable final Workstream newMessages) {
    super();
    _eventType = eventType;
    _itemId = itemId;
    _newMessages = newMessages;
  }
  
  /**
   * Short form for events that need neither an item nor messages; both getItemId and
   * getNewMessages then return null.
   */
  public WorkstreamChangedEvent(final EventType eventType) {
    this(eventType, null, null);
  }
  
  @Nonnull
  public EventType getEventType() {
    return _eventType;
  }
  
  /**
   * Null whenever the event was built without an item, so listeners must check before use.
   */
  @CheckForNull
  public ItemId getItemId() {
    return _itemId;
  }
  
  @CheckForNull
  public Workstream getNewMessages() {
    return _newMessages;
  }
  
}
