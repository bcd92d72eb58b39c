/*
 * Asks the drive service's internal API to move temporary uploaded files onto a workstream
 * message, and returns the new document id for each temporary file. Each call makes one POST to
 * the tmp/move endpoint under the base URL set by the just-drive.internalApi.url property. The
 * request body is serialized from TempFileMoveRequest through its annotated getters. The response
 * is read as a map from temporary file UUID to upload result and reduced to the document ids.
 */
package de.braretix.onx.workstream.business.impl;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.business.model.DriveUploadResultModel;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestOperations;

/**
 * Moves temporary drive files to a workstream message.
 */
@Service
@ParametersAreNonnullByDefault
public class DriveDocumentAttachmentCreator {

  /**
   * Base URL of the drive internal API; "/tmp/move" is appended to it without a separator check.
   */
  private final String _apiUrl;
  private final RestOperations _restTemplate;

  @Autowired
  public DriveDocumentAttachmentCreator(@Value("${just-drive.internalApi.url}") String driveInternalApiUrl,
                                        @Qualifier("defaultRestTemplate") RestOperations restTemplate) {
    _apiUrl = driveInternalApiUrl;
    _restTemplate = restTemplate;
  }

  /**
   * Send request to just-drive, for move input files to the items source
   * @param tempDriveFileIds input drive files id
   * @param messageId the new workstream message id
   * @return return a map of input input file uuids with the moved new drive file ids.
   */
  @Nonnull
  ImmutableMap<UUID, DriveDocumentId> attachTempFilesToWorkstreamItem(Set<UUID> tempDriveFileIds,
                                                                      WorkstreamMessageId messageId,
                                                                      PersonId ownerId,
                                                                      ItemId parentId) {
    // The set is copied into a list, so the ids are sent in the set's iteration order; messageId
    // becomes the move target and parentId the parent.
    TempFileMoveRequest postData = new TempFileMoveRequest(ImmutableList.copyOf(tempDriveFileIds),
                                                      messageId,
                                                      parentId,
                                                      ownerId);
    // MoveAttachmentResult is a concrete map subclass, so the JSON object is read with UUID keys
    // and DriveUploadResultModel values rather than untyped maps.
    Map<UUID, DriveUploadResultModel> result = _restTemplate.postForObject(_apiUrl + "/tmp/move",
                                                                          postData,
                                                                          MoveAttachmentResult.class);
    // Copying turns the lazy transformValues view into a fixed map of ids. Its keys are those the
    // service returned, which need not match the request set.
    return ImmutableMap.copyOf(Maps.transformValues(result, DriveUploadResultModel::getId));
  }

  @ParametersAreNonnullByDefault
  private static class TempFileMoveRequest {

    private final List<UUID> _tempFileIds;
    private final String _targetItemId;
    private final String _parentItemId;
    private final Long _ownerId;


    TempFileMoveRequest(List<UUID> tempFileIds, ItemId targetItemId, ItemId parentItemId, PersonId ownerId) {
      _tempFileIds = tempFileIds;
      _targetItemId = targetItemId.asString();
      _parentItemId = parentItemId.asString();
      _ownerId = ownerId.getId();
    }

    /**
     * The JsonProperty names fix the JSON keys sent to the drive API, so renaming these getters
     * does not change the request.
     */
    @JsonProperty("tempFileIds")
    @Nonnull
    public List<UUID> getTempFileIds() {
      return _tempFileIds;
    }

    @JsonProperty("targetItemId")
    @Nonnull
    public String getTargetItemId() {
      return _targetItemId;
    }

    @JsonProperty("parentItemId")
    @Nonnull
    public String getParentItemId() {
      return _parentItemId;
    }

    @Nonnull
    @JsonProperty("ownerId")
    public Long getOwnerId() {
      return _ownerId;
    }

  }

  /**
   * Concrete subclass that gives the REST client a full generic type to deserialize into.
   */
  private static final class MoveAttachmentResult extends HashMap<UUID, DriveUploadResultModel> {

    private static final long serialVersionUID = 1L;

  }
}
