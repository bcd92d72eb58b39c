/*
 * Registers two Micrometer gauges for each of the two export consumers, a lag gauge and a rate
 * gauge, each tagged with a topic name. Each gauge reads a Kafka consumer fetch metric by name
 * when the registry samples it. A missing, non-numeric or failing metric reads as NaN, so sampling
 * does not throw.
 */
package de.braretix.onx.export.ldap.metrics.business;

import de.braretix.onx.export.ldap.business.MemberGroupExportUpdateConsumer;
import de.braretix.onx.export.ldap.business.MemberRoleExportUpdateConsumer;
import de.braretix.onx.kafka.AbstractKafkaConsumer;

import io.micrometer.core.instrument.Gauge;
import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.binder.MeterBinder;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Publishes how far the LDAP export consumers lag behind their topics (the largest number of
 * records not yet consumed of a partition) and how fast they consume, as gauges tagged with the
 * topic.
 */
@ParametersAreNonnullByDefault
public class LDAPMemberGroupMetricsService implements MeterBinder {

    /**
     * The metric group name under which the Kafka consumer client reports its fetch metrics.
     */
    private static final String FETCH_GROUP = "consumer-fetch-manager-metrics";

    private final MemberGroupExportUpdateConsumer _memberGroupExportUpdateConsumer;
    private final MemberRoleExportUpdateConsumer _memberRoleExportUpdateConsumer;

    public LDAPMemberGroupMetricsService(final MemberGroupExportUpdateConsumer memberGroupExportUpdateConsumer,
            final MemberRoleExportUpdateConsumer memberRoleExportUpdateConsumer) {
        _memberGroupExportUpdateConsumer = memberGroupExportUpdateConsumer;
        _memberRoleExportUpdateConsumer = memberRoleExportUpdateConsumer;
    }

    @Override
    public void bindTo(final MeterRegistry registry) {
        // The topic names are used only as tag values, which tell apart the otherwise equal gauge
        // names of the two consumers.
        bind(registry, _memberGroupExportUpdateConsumer, "just.export.memberGroupUpdates");
        bind(registry, _memberRoleExportUpdateConsumer, "just.export.memberRoleUpdates");
    }

    private static void bind(final MeterRegistry registry, final AbstractKafkaConsumer<?, ?> consumer,
            final String topic) {
        // The value is computed on each sample from the consumer object; Micrometer by default
        // keeps only a weak reference to that object.
        Gauge.builder("ldap.export.consumer.lag", consumer, c -> metric(c, "records-lag-max"))
                .description("largest number of records of a partition not yet exported")
                .tag("topic", topic)
                .register(registry);
        // Same group as the lag gauge, with the per-second consumption rate the client reports.
        Gauge.builder("ldap.export.consumer.rate", consumer, c -> metric(c, "records-consumed-rate"))
                .description("records consumed per second")
                .tag("topic", topic)
                .register(registry);
    }

    /**
     * NaN when the consumer does not (yet) have the metric.
     */
    private static double metric(@Nonnull final AbstractKafkaConsumer<?, ?> consumer, final String name) {
        try {
            // Both the consumer's metrics source and the lookup may fail; the catch below turns
            // any RuntimeException into NaN.
            final Object value = consumer.getMetrics().getValue(FETCH_GROUP, name);
            // Any Number type is converted to double; null or another type gives NaN, which
            // Micrometer reports as no value.
            return value instanceof Number ? ((Number) value).doubleValue() : Double.NaN;
        } catch (final RuntimeException e) {
            // no consumer configured
            return Double.NaN;
        }
    }
}
