/*
 * Declares persistence for drive document items keyed by publicity and document id: one combined
 * write that applies updates and deletions, and a lookup of several items within a single
 * publicity.
 */
package de.braretix.onx.drive.integration.persistence;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Table;

import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.business.model.DriveDocumentPublicity;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface DriveDocumentItemDAO {
  /**
   * Updates come as a publicity-by-id table of items and deletions as ids grouped by publicity, so
   * one call can change several publicities at once.
   */
  void storeItems(Table<DriveDocumentPublicity, DriveDocumentId, DriveDocumentItem> itemsToUpdate,
      SetMultimap<DriveDocumentPublicity, DriveDocumentId> itemsToDelete);

  @Nonnull
  public ImmutableMap<DriveDocumentId, DriveDocumentItem> getByIds(DriveDocumentPublicity documentPublicity,
      Set<DriveDocumentId> documentIds);
}
