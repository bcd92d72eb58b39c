/*
 * Turns a batch of drive change triggers (JSON objects with documentId, type and optional version,
 * name, changeDate and ownerId) into workstream message changes for one item, which is reached by
 * visiting an ItemId. Visiting a workstream message id resolves that message's origin item and
 * processes the triggers with first versions suppressed. Visiting an entity id processes them only
 * if the entity exists and its type has no mandatory release process, and other id kinds do
 * nothing. NEW_FILE triggers add a new-version message unless an identical one already exists, and
 * remove other messages for that document version. DELETED_FILE triggers remove the document's
 * new-version and comment messages. Every deletion registers its callback to run after the Kafka
 * consumer commits.
 */
package de.braretix.onx.workstream.business.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.EverythingAllowedAuthorizationCheckContextWithLocale;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.deletion.DeleteTransactionCallback;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.DefaultItemIdVisitor;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.drive.business.model.DriveChangePurpose;
import de.braretix.onx.drive.business.model.DriveRestorePurpose;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.kafka.KafkaConsumerContext;
import de.braretix.onx.workstream.business.WorkstreamDataService;
import de.braretix.onx.workstream.business.WorkstreamService;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;
import de.braretix.onx.workstream.shared.model.messages.DriveDocumentNewVersion;

import java.util.Date;
import java.util.Optional;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.joda.time.base.AbstractInstant;
import org.joda.time.format.ISODateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Create workstream messages for drive change triggers.
 */
@ParametersAreNonnullByDefault
public class DriveChangeWorkstreamMessageCreator implements DefaultItemIdVisitor<Object> {

  private static final Logger LOGGER = LoggerFactory.getLogger(DriveChangeWorkstreamMessageCreator.class);

  /**
   * Purposes for which NEW_FILE triggers neither add nor delete messages; DELETED_FILE triggers
   * are still handled under these purposes.
   */
  private static final ImmutableSet<DriveChangePurpose> NO_ACTIVITIY_PURPOSES = ImmutableSet.of(DriveChangePurpose.IMPORT,
                                                                                                DriveRestorePurpose.RESTORE_ENTITY_VERSION);

  /**
   * Array of trigger objects; every visit that reaches processTrigger walks the whole array again.
   */
  private final ArrayNode _triggers;
  /**
   * Fallback author, used when a trigger carries no ownerId field.
   */
  private final Optional<PersonId> _ownerId;

  private final WorkstreamService _workstreamService;
  private final WorkstreamDataService _wsDataService;
  private final EntityConfigService _entityConfigService;
  private final EntityService _entityService;

  /**
   * When empty, orElse(null) yields null, which is not in NO_ACTIVITIY_PURPOSES, so messages are
   * created normally.
   */
  private final Optional<DriveChangePurpose> _changePurpose;

  /**
   * Fallback date, used when a trigger has no changeDate or only a blank one.
   */
  private final Optional<DateTime> _changeDate;
  private final KafkaConsumerContext _kafkaConsumerContext;

  DriveChangeWorkstreamMessageCreator(ArrayNode triggers,
                                      Optional<PersonId> ownerId,
                                      Optional<DateTime> changeDate,
                                      Optional<DriveChangePurpose> purpose,
                                      WorkstreamService workstreamService,
                                      WorkstreamDataService wsDataService,
                                      EntityConfigService entityConfigService,
                                      EntityService entityService,
                                      KafkaConsumerContext kafkaConsumerContext) {
    _triggers = triggers;
    _ownerId = ownerId;
    _changePurpose = purpose;
    _workstreamService = workstreamService;
    _wsDataService = wsDataService;
    _entityConfigService = entityConfigService;
    _entityService = entityService;
    _changeDate = changeDate;
    _kafkaConsumerContext = kafkaConsumerContext;

  }

  /**
   * Item ids of any other kind are ignored, and the visitor returns itself as its result.
   */
  @Override
  public Object visitDefault(ItemId i) {
    return this;
  }

  @Override
  public Object visit(WorkstreamMessageId workstreamMessageId) {
    // A single-id lookup; an unknown id is absent from the returned map, so get gives null and the
    // visit ends.
    DBWorkstreamMessage wsMessage = _wsDataService.getEntries(ImmutableSet.of(workstreamMessageId))
                                                  .get(workstreamMessageId);
    if (wsMessage == null) {
      return this;
    }

    ItemId originItemId = wsMessage.getOriginItemId();
    if (originItemId != null) {
      // Passing true means a NEW_FILE trigger with version below 2 creates nothing for an item
      // reached through a message.
      processTrigger(originItemId, true);
    }
    return this;
  }

  @Override
  public Object visit(EntityId entityId) {
    DBEntity entity = _entityService.getById(entityId);
    if (entity == null) {
      return this;
    }
    // Entities whose type requires a release process get no drive messages at all.
    if (_entityConfigService.releaseProcessMandatory(entity.getType())) {
      return this;
    }
    processTrigger(entityId, false);
    return this;
  }

  private void processTrigger(ItemId itemId, boolean suppressFirstVersionMessage) {
    // Triggers run in array order, and an unknown type throws midway, so changes made for earlier
    // triggers in the batch are not undone here.
    for (JsonNode triggerNode : _triggers) {
      JsonNode docIdNode = triggerNode.path("documentId");
      if (docIdNode.isMissingNode()) {
        LOGGER.warn("Received a trigger node without 'documentId': " + triggerNode.toString());
        continue;
      }
      DriveDocumentId documentId = new DriveDocumentId(docIdNode.asText());

      // A missing type reads as the empty string and falls to the default branch, which throws.
      switch (triggerNode.path("type").asText()) {
        case "NEW_FILE":
          newFile(itemId, triggerNode, documentId, suppressFirstVersionMessage);
          break;
        case "DELETED_FILE": {
          // Looks up all new-version and comment messages with this document as subject, whatever
          // item they came from.
          ImmutableSet<WorkstreamMessageId> messageIds = _wsDataService.getMessagesForTypeAndSubject(ImmutableSet.of(
              WorkstreamMessageType.DRIVE_DOCUMENT_NEW_VERSION,
              WorkstreamMessageType.DRIVE_DOCUMENT_COMMENT), ImmutableSet.of(documentId)).keySet();
          delete(messageIds);
          break;
        }
        default:
          throw new IllegalStateException(triggerNode.path("type").asText() + " is not valid!");
      }
    }
  }

  private void newFile(ItemId itemId,
                       JsonNode triggerNode,
                       DriveDocumentId documentId,
                       boolean suppressFirstVersionMessage) {
    // A missing or non-numeric version reads as 0, which counts as below 2 in the suppression
    // check.
    int version = triggerNode.path("version").asInt();
    // Checked before any lookup, so under these purposes no existing message for the version is
    // touched.
    if (NO_ACTIVITIY_PURPOSES.contains(_changePurpose.orElse(null))) {
      return;
    }
    // Example: version 1 with suppression returns here, while version 2 goes on to create or keep
    // a message.
    if (suppressFirstVersionMessage && version < 2) {
      return;
    }
    String name = triggerNode.path("name").asText();
    // Messages for this document whose document_version attribute matches; for example, version 7
    // is matched as the string "7".
    ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> existingMessages = _wsDataService.getMessagesForTypeSubjectAndAttribute(
        WorkstreamMessageType.DRIVE_DOCUMENT_NEW_VERSION,
        documentId,
        "document_version",
        String.valueOf(version));
    // The trigger's changeDate is trimmed and parsed as an ISO date-time, keeping its offset. A
    // blank value becomes null through emptyToNull and falls back to _changeDate, and text that
    // cannot be parsed makes the parser throw.
    Date changeDate = Optional.ofNullable(triggerNode.get("changeDate"))
                              .map(JsonNode::asText)
                              .map(String::trim)
                              .map(Strings::emptyToNull)
                              .map(ISODateTimeFormat.dateTimeParser().withOffsetParsed()::parseDateTime)
                              .map(AbstractInstant::toDate)
                              .orElseGet(() -> _changeDate.map(DateTime::toDate)
                                                          .orElse(null));
    // A non-numeric ownerId value reads as 0 through asLong and is not replaced by the fallback
    // owner.
    PersonId ownerId = Optional.ofNullable(triggerNode.get("ownerId"))
                               .map(JsonNode::asLong)
                               .map(PersonId::valueOf)
                               .orElseGet(() -> _ownerId.orElse(null));
    // Returns before any deletion, so the existing messages for this version stay as they were.
    if (ownerId == null || changeDate == null) {
      LOGGER.warn("no ownerId or changeDate for drive change trigger {}", triggerNode);
      return;
    }

    // if there exist already an message with the same original item, the same owner and the change date
    // with a same attributes
    Optional<WorkstreamMessageId> exactCopy = existingMessages.values()
                                                              .stream()
                                                              .filter(m -> Objects.equal(m.getAuthorId(),
                                                                                         ownerId.asProfileId())
                                                                        && Objects.equal(m.getOriginItemId(),
                                                                                         itemId)
                                                                        && Objects.equal(m.getCreateDate(),
                                                                                         changeDate)
                                                                        && Objects.equal(m.getModifyDate(),
                                                                                         changeDate)
                                                                        && Objects.equal(m.getAttribute(
                                                                                             "document_name"),
                                                                                         name))
                                                              .map(DBWorkstreamMessage::getId)
                                                              .findFirst();

    // Keeping the matching message and adding nothing makes a replay of the same trigger leave
    // exactly one message.
    if (exactCopy.isPresent()) {
      // delete all other messages for the file version, but not the copy
      delete(Sets.filter(existingMessages.keySet(), id -> !exactCopy.get().equals(id)));
      return;
    }

    // Any mismatch, such as a different name, date or author, replaces all messages for this
    // version with one new message.
    delete(existingMessages.keySet());
    DriveDocumentNewVersion documentNew = new DriveDocumentNewVersion(ownerId, itemId, documentId, name, version,
                                                                      changeDate);
    // Added under the everything-allowed context with the EN locale.
    _workstreamService.addMessageToStream(documentNew, EverythingAllowedAuthorizationCheckContextWithLocale.EN);
  }

  /**
   * An empty set skips the data service call and registers no callback.
   */
  private void delete(Set<WorkstreamMessageId> toDelete) {
    if (toDelete.isEmpty()) {
      return;
    }
    DeleteTransactionCallback callback = _wsDataService.deleteEntriesByIds(toDelete);
    // Deferring the callback to the consumer's after-commit hook ties its completion to the
    // consumer's commit.
    _kafkaConsumerContext.afterCommit(callback::afterCommit);
  }

}
