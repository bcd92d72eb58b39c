/*
 * Keeps per-item view counters in the "Analytics" namespace. increaseViewCounters applies all
 * counts in one transaction, first trying an increment and inserting a row when none exists.
 * getItemViews reads a counter and reports 0 when no row exists.
 */
package de.braretix.onx.analytics.business.impl;

import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.Multiset;

import de.braretix.onx.analytics.business.AnalyticsService;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Keeps the view counters with iBatis (namespace "Analytics", table item_views: item_id, views).
 */
@Service
@ParametersAreNonnullByDefault
public class AnalyticsServiceImpl implements AnalyticsService {

    private final IbatisStatementBuilder _statementBuilder;
    private final TransactionHelper _transactionHelper;

    @Autowired
    public AnalyticsServiceImpl(final StatementBuilderFactory statementBuilderFactory,
            final TransactionHelper transactionHelper) {
        _statementBuilder = statementBuilderFactory.ibatistStatementBuilder("Analytics");
        _transactionHelper = transactionHelper;
    }

    @Override
    public void increaseViewCounters(final ImmutableMultiset<EntityId> entityIds) {
        // An empty multiset returns early, so no transaction is opened.
        if (entityIds.isEmpty()) {
            return;
        }
        // All counters change together, so a failure part way rolls back the counts already added.
        _transactionHelper.doInTransactionWithoutResult(status -> {
            // entrySet gives each distinct entity once with its count; for {a, a, b} that is a
            // with views 2 and b with views 1.
            for (final Multiset.Entry<EntityId> entry : entityIds.entrySet()) {
                final Map<String, Object> params = new HashMap<>();
                params.put("itemId", entry.getElement().asString());
                params.put("views", entry.getCount());
                // An update count of 0 means the item has no row yet, so a row is inserted that
                // starts at this count.
                if (_statementBuilder.update("increaseItemViews").param(params) == 0) {
                    _statementBuilder.insert("insertItemViews").param(params);
                }
            }
        });
    }

    @Override
    public int getItemViews(final ItemId itemId) {
        final Number views = _statementBuilder.select("getItemViews").param(itemId.asString()).asObject();
        // A missing row gives null, which becomes 0 to match the contract.
        return views != null ? views.intValue() : 0;
    }
}
