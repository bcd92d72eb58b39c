/*
 * Implements the read-date store with iBATIS statements from one namespace. Reads split the item
 * ids into partitions and return an item-to-date map. Writes use a database-specific insert, and
 * deletes are partitioned by item id. Empty inputs to reads and deletes return without touching
 * the database.
 */
package de.braretix.onx.workstream.integration.persistence.ibatis;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.integration.persistence.WorkstreamReadDAO;

import java.util.Date;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stores the read dates of the workstreams with iBATIS (statements of the namespace
 * "WorkstreamRead").
 */
@Service("ibatisWorkstreamReadDAO")
@ParametersAreNonnullByDefault
public class IbatisWorkstreamReadDAO implements WorkstreamReadDAO {

    private final IbatisStatementBuilder _ibatisBuilder;

    @Autowired
    public IbatisWorkstreamReadDAO(final StatementBuilderFactory statementBuilderFactory) {
        // Every statement this DAO runs is resolved within this namespace, so the statement ids
        // below must exist there.
        _ibatisBuilder = statementBuilderFactory.ibatistStatementBuilder("WorkstreamRead");
    }

    @Override
    public ImmutableMap<ItemId, Date> getReadDates(final PersonId personId, final Set<ItemId> itemIds) {
        if (itemIds.isEmpty()) {
            return ImmutableMap.of();
        }
        // partition runs the select in batches of item ids, each with the same personId; asMap
        // pairs the itemId and readDate columns of the rows. Items the person never read have no
        // row and so no entry.
        return _ibatisBuilder.select("getReadDates").partition("itemIds", itemIds, ImmutableMap.of("personId", personId))
                .asMap("itemId", "readDate");
    }

    @Override
    public void setReadDate(final PersonId personId, final ItemId itemId, final Date readDate) {
        // insertDbSpecific selects the statement variant for the database in use; by the
        // interface's contract, it stores or replaces the date.
        _ibatisBuilder.insertDbSpecific("setReadDate").param("personId", personId, "itemId", itemId, "readDate", readDate);
    }

    @Override
    public void deleteByItemIds(final Set<? extends ItemId> itemIds) {
        // Skips empty input so that no delete statement runs.
        if (!itemIds.isEmpty()) {
            _ibatisBuilder.delete("deleteByItemIds").partition(itemIds);
        }
    }
}
