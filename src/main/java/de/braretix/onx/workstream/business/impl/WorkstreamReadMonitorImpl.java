/*
 * Keeps one AtomicLong counter per What constant in an EnumMap filled in the constructor. Counting
 * adds to one counter, and getCounts copies all of them into an immutable snapshot.
 */
package de.braretix.onx.workstream.business.impl;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.workstream.business.WorkstreamReadMonitor;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.stereotype.Service;

/**
 * Implementation of {@link WorkstreamReadMonitor} that keeps the counts in memory since the start
 * of the server.
 */
@Service
public class WorkstreamReadMonitorImpl implements WorkstreamReadMonitor {

    /**
     * Fully populated in the constructor and never restructured afterwards; only the AtomicLong
     * values change, which is what lets concurrent callers use the map without a lock.
     */
    private final Map<What, AtomicLong> _counts = new EnumMap<>(What.class);

    public WorkstreamReadMonitorImpl() {
        for (final What what : What.values()) {
            _counts.put(what, new AtomicLong());
        }
    }

    @Override
    public void count(final What what) {
        count(what, 1);
    }

    @Override
    public void count(final What what, final int count) {
        // A zero or negative count is added unchanged.
        _counts.get(what).addAndGet(count);
    }

    @Override
    public ImmutableMap<What, Long> getCounts() {
        // Each counter is read separately, so the snapshot is not atomic across counters; entries
        // come out in enum order because EnumMap iterates that way.
        final ImmutableMap.Builder<What, Long> result = ImmutableMap.builder();
        for (final Map.Entry<What, AtomicLong> e : _counts.entrySet()) {
            result.put(e.getKey(), e.getValue().get());
        }
        return result.build();
    }
}
