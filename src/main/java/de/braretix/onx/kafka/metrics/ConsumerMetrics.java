/*
 * Copies a consumer's metrics into an immutable map keyed by "group/name". Each metric's value is
 * read once, at construction, so later changes in the consumer do not show in the snapshot.
 * getValue builds the same key to look a value up.
 */
package de.braretix.onx.kafka.metrics;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.common.Metric;
import org.apache.kafka.common.MetricName;

/**
 * A snapshot of the metrics of a Kafka consumer, by "group/name".
 */
@ParametersAreNonnullByDefault
public class ConsumerMetrics {

    private final ImmutableMap<String, Object> _values;

    public ConsumerMetrics(final Map<MetricName, ? extends Metric> metrics) {
        final ImmutableMap.Builder<String, Object> values = ImmutableMap.builder();
        metrics.forEach((name, metric) -> values.put(name.group() + "/" + name.name(), metric.metricValue()));
        // Metrics that differ only in their tags get the same key. buildKeepingLast keeps the last
        // one in iteration order instead of failing on the duplicate.
        _values = values.buildKeepingLast();
    }

    @Nonnull
    public ImmutableMap<String, Object> getValues() {
        return _values;
    }

    /**
     * The value of a metric, null if the consumer has no such metric.
     */
    @CheckForNull
    public Object getValue(final String group, final String name) {
        // Group "g" and name "n" look up the key "g/n".
        return _values.get(group + "/" + name);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("values", _values).toString();
    }
}
