/*
 * Stores and loads drive document items through statements from a builder created for
 * "DriveDocumentItem". Writes replace items: for each publicity, every id being updated or deleted
 * is first deleted, then the updated items are inserted again, all within one batch. Reads select
 * the rows for a publicity and an id set and turn them into a map from id to item.
 */
package de.braretix.onx.drive.integration.persistence.ibatis;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.business.model.DriveDocumentPublicity;
import de.braretix.onx.drive.integration.persistence.DriveDocumentItemDAO;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.util.Map;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
@ParametersAreNonnullByDefault
public class IbatisDriveDocumentItemDAO implements DriveDocumentItemDAO {
  private final IbatisStatementBuilder _statementBuilder;

  @Autowired
  public IbatisDriveDocumentItemDAO(StatementBuilderFactory statementBuilderFactory) {
    _statementBuilder = statementBuilderFactory.ibatistStatementBuilder("DriveDocumentItem");
  }

  @Override
  public void storeItems(Table<DriveDocumentPublicity, DriveDocumentId, DriveDocumentItem> itemsToUpdate,
      SetMultimap<DriveDocumentPublicity, DriveDocumentId> itemsToDelete) {
    // Publicities with updates, deletions or both; Guava's Sets.union is a view, so nothing is
    // copied here. The early return avoids opening a batch with nothing in it.
    final Set<DriveDocumentPublicity> allPublicities = Sets.union(itemsToDelete.keySet(), itemsToUpdate.rowKeySet());
    if (allPublicities.isEmpty()) {
      return; // nothing to do
    }

    _statementBuilder.batch((SqlMapClient sqlMapClient) -> {
      for (DriveDocumentPublicity documentPublicity : allPublicities) {
        Map<DriveDocumentId, DriveDocumentItem> items = itemsToUpdate.row(documentPublicity);
        // The updated ids join the deleted ones, so an update becomes delete-then-insert: updates
        // {a,b} with deletes {c} delete a, b and c, then insert a and b.
        final Set<DriveDocumentId> allForPublicity = Sets.union(items.keySet(), itemsToDelete.get(documentPublicity));

        // Skipping an empty id set keeps a delete with an empty id list from running.
        if (!allForPublicity.isEmpty()) {
          // The delete must come before the inserts, or the re-inserted items would be removed
          // again.
          _statementBuilder.delete("deleteItems")
              .partition("ids", allForPublicity, "publicity", documentPublicity);

          for (DriveDocumentItem item : items.values()) {
            _statementBuilder.insert("insertItem")
                .param("item", item, "publicity", documentPublicity);
          }
        }
      }

    });
  }

  @Override
  public ImmutableMap<DriveDocumentId, DriveDocumentItem> getByIds(DriveDocumentPublicity documentPublicity,
      Set<DriveDocumentId> documentIds) {

    // Each selected row gives the map key through getId and the value through toItem.
    return _statementBuilder.select("getDriveDocumentItemsByIds")
        .partition("ids", documentIds, "publicity", documentPublicity)
        .asMap(DriveDocumentItemIbatisModel::getId, DriveDocumentItemIbatisModel::toItem);

  }

}
