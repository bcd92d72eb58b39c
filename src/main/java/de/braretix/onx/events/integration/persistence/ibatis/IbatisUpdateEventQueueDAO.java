/*
 * Keeps the update event queue through iBatis 2 statements in the UpdateEventQueue namespace, with
 * every call going through IbatisDAOUtil's wrapped helpers and the injected SqlMapClient. Entries
 * are inserted in partitions, read up to a count, and removed either by id or by type and item
 * together with a cutoff date. The class holds no state besides the mapper.
 */
package de.braretix.onx.events.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.events.integration.persistence.UpdateEventQueueDAO;
import de.braretix.onx.events.shared.server.model.DBUpdateEvent;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;

/**
 * Implementation of {@link UpdateEventQueueDAO} based on iBatis 2 (namespace {@code UpdateEventQueue}).
 */
@Repository
@ParametersAreNonnullByDefault
public class IbatisUpdateEventQueueDAO implements UpdateEventQueueDAO {

    /**
     * Prefix for statement ids; the trailing dot joins it with names such as insertEvents to form
     * UpdateEventQueue.insertEvents.
     */
    private static final String NAMESPACE = "UpdateEventQueue.";

    private final SqlMapClient _sqlMapper;

    @Autowired
    public IbatisUpdateEventQueueDAO(@Qualifier("sqlMapClient") final SqlMapClient sqlMapper) {
        _sqlMapper = sqlMapper;
    }

    @Override
    public void creates(final List<DBUpdateEvent> events) {
        // Each partition is copied into an ImmutableList under the key events, which is the
        // parameter the insertEvents statement receives.
        IbatisDAOUtil.wrappedPartitionInsert(_sqlMapper, NAMESPACE + "insertEvents", events,
                partition -> ImmutableMap.of("events", ImmutableList.copyOf(partition)));
    }

    @Override
    public long getQueueSize() {
        final Number size = IbatisDAOUtil.wrappedQueryForObject(_sqlMapper, NAMESPACE + "getQueueSize");
        // A null count from the query is reported as an empty queue, 0.
        return size == null ? 0L : size.longValue();
    }

    @Override
    public List<DBUpdateEvent> getEvents(final int count) {
        return IbatisDAOUtil.wrappedQueryForImmutableList(_sqlMapper, NAMESPACE + "getEvents", count);
    }

    @Override
    public void delete(final List<DBUpdateEvent> events) {
        // Entries never stored have a null id (see DBUpdateEvent.createNew) and are dropped; if
        // none remain, no delete statement is sent with an empty id list.
        final ImmutableList<Long> ids = events.stream().map(DBUpdateEvent::getId).filter(Objects::nonNull)
                .collect(ImmutableList.toImmutableList());
        if (!ids.isEmpty()) {
            IbatisDAOUtil.wrappedDelete(_sqlMapper, NAMESPACE + "deleteByIds", ImmutableMap.of("ids", ids));
        }
    }

    @Override
    public void deleteEntriesOlderThan(final Set<DBUpdateEvent> events, final DateTime date) {
        // Sends one delete per event, matching its type and item id with the cutoff converted to
        // java.util.Date. The event's own id and creation time are not used, so all older queue
        // rows for that pair go at once.
        for (final DBUpdateEvent event : events) {
            IbatisDAOUtil.wrappedDelete(_sqlMapper, NAMESPACE + "deleteOlderThan",
                    ImmutableMap.of("eventType", event.getEventType(), "itemId", event.getItemId(), "createdAt",
                            date.toDate()));
        }
    }
}
