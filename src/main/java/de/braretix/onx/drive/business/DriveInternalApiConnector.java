package de.braretix.onx.drive.business;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.DriveChangeId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.drive.business.model.DriveChangePurpose;
import de.braretix.onx.drive.business.model.DriveRestoreChangeResponse;
import de.braretix.onx.drive.business.model.DriveRestorePurpose;
import de.braretix.onx.drive.business.model.DriveTempFile;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.web.multipart.MultipartFile;

/**
 * Interface for the internal drive service.
 */
@ParametersAreNonnullByDefault
public interface DriveInternalApiConnector {
  /**
   * Trigger a re-sync of the drive changes index
   */
  public void publishAllChanges();

  /**
   * Trigger a re-sync of the drive documents index
   */
  public void publishAllDocuments();

  /**
   * Trigger a re-indexing of the drive metadata
   * 
   * <p>
   * This would cause changes to the drive metadata to be re-indexed again.
   */
  public void reindexDriveMetadata();

  /**
   * Check whether drive-service is available
   *
   * @return whether drive-service is available
   */
  public boolean isAvailable();

  /**
   * Restore a change in a document. This will mark all changes that are causally after this change as deleted or
   * recovered,
   * depending on whether they are before or after its restore.
   *
   * @param driveChangeId Drive change to restore to
   * @param whoId User requesting the restore
   * @param purpose Purpose of restore
   * @return The id of the change restoring to and the version of the file (generating the change)
   */
  @Nonnull
  public DriveRestoreChangeResponse restoreDriveChange(final DriveChangeId driveChangeId, final PersonId whoId,
      @Nullable final DriveRestorePurpose purpose);

  /**
   * Upload the temporary files
   *
   * @param whoId person
   * @param temporaryFiles src files
   * @return The list of temporary files
   */
  @Nonnull
  public ImmutableList<DriveTempFile> uploadTempFiles(final PersonId whoId,
      final ImmutableList<MultipartFile> temporaryFiles);

  /**
   * Upload a new version of a file associated with item itemId
   *
   * @param itemId
   * @param uploadFile
   * @param whoId
   * @param purpose
   * @return Drive document id of the created record
   */
  @Nonnull
  public DriveDocumentId replaceFile(final ItemId itemId,
      final File uploadFile,
      final PersonId whoId,
      @Nullable final DriveChangePurpose purpose);

  /**
   * Publish drive permissions
   */
  public void publishDrivePermissions();

  /**
   * Run compaction job
   */
  public void runDriveHistoryCompactionJob();

  /**
   * Upload the newly created file
   *
   * @param itemId item
   * @param uploadFile temporary file
   * @param whoId person
   * @return DriveDocumentId id of the new file
   */
  public DriveDocumentId uploadFile(final ItemId itemId,
      final File uploadFile,
      final PersonId whoId);

  /**
   * Delete document in drive
   * 
   * @param creatorId
   * @param driveDocumentId
   */
  public boolean deleteDocument(final PersonId creatorId, final DriveDocumentId driveDocumentId);

  /**
   * Perform health check on drive service
   */
  public void checkHealth();

  /**
   * Set whether public links should be enabled for the given tenant.
   */
  public void setPublicLinksEnabledForTenant(final TenantId tenantId, final boolean enabled);
}
