/*
 * Publishes, for each drive change, a JSON summary of the entity versions connected to it to the
 * Kafka topic "just.change.version", keyed by the change id. Input arrives from event-bus
 * subscriptions (a version was updated, changes were connected), from deletions of versions, and
 * from a full refill that runs as a version-update process. Each of these ends in the map-based
 * publishChanges, which loads the change-to-version links and the versions in batches and then
 * sends one record per change. When no producer bean is injected, sending and the refill do
 * nothing.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.server.util.DateUtil;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.kafka.client.KafkaCleaningProducerState;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.container.business.DriveChangeVersionPublisher;
import de.braretix.onx.container.business.EntityVersionReadWriteDataService;
import de.braretix.onx.container.business.events.DriveChangesConnectedEvent;
import de.braretix.onx.container.business.events.EntityVersionUpdateEvent;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.integration.persistence.EntityVersionDriveChangeDAO;
import de.braretix.onx.container.shared.model.DriveChangeId;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.util.EntityVersionUtil;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.producer.ProducerRecord;
import org.joda.time.DateTime;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class DriveChangeVersionPublisherImpl implements DriveChangeVersionPublisher,ServerEventHandler,JucoServerVersionUpdateProcessor
{

    /**
     * These four constants are the JSON keys of the published value.
     */
    @VisibleForTesting
    static final String EXPIRATION_DATE = "expirationDate";
    @VisibleForTesting
    static final String FIRST_PUBLISHED_DATE = "firstPublishedDate";
    @VisibleForTesting
    static final String FIRST_PUBLISHED_VERSION = "firstPublishedVersion";
    @VisibleForTesting
    static final String FIRST_VERSION = "firstVersion";

    /**
     * Number of drive changes handed to publishChanges per batch during the full refill.
     */
    private final static int CHUNK_SIZE = 100;

    private final EntityVersionDriveChangeDAO _entityVersionDriveChangeDAO;
    private final EntityVersionReadWriteDataService _entityVersionReadWriteDataService;
    @CheckForNull
    private final KafkaCleaningProducer<String, String> _producer;
    private final Settings _settings;

    @Autowired
    public DriveChangeVersionPublisherImpl( final EntityVersionDriveChangeDAO entityVersionDriveChangeDAO,
        final EntityVersionReadWriteDataService entityVersionReadWriteDataService,
        @Nullable @Qualifier ( "KAFKA_STRING_PRODUCER" ) final KafkaCleaningProducer<String, String> producer,
        final Settings settings )
    {
        _entityVersionDriveChangeDAO = entityVersionDriveChangeDAO;
        _entityVersionReadWriteDataService = entityVersionReadWriteDataService;
        _producer = producer;
        _settings = settings;
    }

    /**
     * Turns the ids into a map with absent change dates. Duplicate ids collapse into one key,
     * keeping the later entry, so each change is published once.
     */
    @VisibleForTesting
    void publishChanges( final Iterable<DriveChangeId> changes,
        final Predicate<EntityVersionId> versionPredicate )
    {
        publishChanges( StreamSupport.stream( changes.spliterator(), false )
            .collect( Collectors.toMap( Function.identity(), changeId -> Optional.<DateTime> absent(), ( l, r ) -> r ) ),
            versionPredicate );
    }

    @VisibleForTesting
    void publishChanges( final Map<DriveChangeId, Optional<DateTime>> changes,
        final Predicate<EntityVersionId> versionPredicate )
    {
        // Null change ids are dropped before the DAO lookup and are never sent.
        final Map<DriveChangeId, Optional<DateTime>> nonNullChanges = Maps.filterKeys( changes, Objects::nonNull );
        // The predicate filters the links before any version is loaded; deletion passes one that
        // excludes the deleted versions.
        final ImmutableSetMultimap<DriveChangeId, EntityVersionId> versionsByChange = ImmutableSetMultimap.copyOf(
            Multimaps.filterValues( _entityVersionDriveChangeDAO.getEntityVersionsForDriveChanges( nonNullChanges.keySet() ), versionPredicate ) );
        // The inverse key set holds each distinct version id once across all changes, so a single
        // batch load covers every change.
        final ImmutableSet<EntityVersionId> entityVersionIds = versionsByChange.inverse().keySet();
        final ImmutableMap<EntityVersionId, EntityVersion> versionMap = _entityVersionReadWriteDataService.getByIdsAsMap( entityVersionIds );
        final DateTime driveDocumentMigrationDate = _settings.getDriveDocumentMigrationDate();
        nonNullChanges.forEach( ( change, optionalChangeDate ) -> {
            final ImmutableSet<EntityVersionId> versionIds = versionsByChange.get( change );
            // Ids with no loaded version are dropped, and the rest are sorted by version id so
            // that "first" and "last" below follow that ordering.
            final FluentIterable<EntityVersion> versions = FluentIterable.from( FluentIterable.from( versionIds )
                .transform( versionMap::get )
                .filter( Objects::nonNull )
                .toSortedList( EntityVersion.ENTITY_VERSION_ID_ORDERING ) );

            // A change with no remaining versions, because none are linked or all were filtered
            // out, is sent with a null value for its key.
            if ( versions.isEmpty() )
            {
                send( change, null );
            }
            else
            {
                final JSONObject json = new JSONObject();
                final EntityVersion firstVersion = versions.first().orNull();
                if ( firstVersion != null )
                {
                    json.put( FIRST_VERSION, firstVersion.getVersionString() );
                }
                // Keeps the sorted order. Example: v1 draft, v2 published, v3 published gives
                // firstVersion v1, firstPublishedVersion v2 with v2's release date, and an
                // expiration date taken from v3.
                final FluentIterable<EntityVersion> publicVersions = versions.filter( version -> version.getStatus().isPublished() );

                final EntityVersion firstPublicVersion = publicVersions.first().orNull();
                if ( firstPublicVersion != null )
                {
                    json.put( FIRST_PUBLISHED_VERSION, firstPublicVersion.getVersionString() );
                    json.put( FIRST_PUBLISHED_DATE, DateUtil.formatDateISO( releaseDate( firstPublicVersion ) ) );
                }
                else if ( optionalChangeDate.isPresent() && driveDocumentMigrationDate != null )
                {
                    final DateTime changeDate = optionalChangeDate.get();
                    if ( changeDate.isBefore( driveDocumentMigrationDate ) )
                    {
                        json.put( FIRST_PUBLISHED_DATE, DateUtil.formatDateISO( changeDate.toDate() ) );
                    }
                }

                final EntityVersion lastPublicVersion = publicVersions.last().orNull();
                if ( lastPublicVersion != null )
                {
                    // The expiration key is left out when the last published version has no
                    // expiration date.
                    final DateWithoutTimezone expirationDate = EntityVersionUtil.expirationDate( lastPublicVersion );
                    if ( expirationDate != null )
                    {
                        json.put( EXPIRATION_DATE, DateUtil.formatDateISO( expirationDate ) );
                    }
                }
                send( change, json.toString() );
            }
        } );
    }

    /**
     * Uses the first non-null of the release, modification and creation date; if all three are
     * null, a new DateWithoutTimezone is returned.
     */
    @Nonnull
    private static DateWithoutTimezone releaseDate( final EntityVersion version )
    {
        return FluentIterable.of( version.getReleaseDate(),
            version.getModificationDate(),
            version.getCreationDate() )
            .firstMatch( Objects::nonNull )
            .or( DateWithoutTimezone::new );
    }

    /**
     * A null value is passed on unchanged as the record value for the change id key.
     */
    private void send( final DriveChangeId change, @Nullable final String s )
    {
        if ( _producer != null )
        {
            _producer.send( new ProducerRecord<String, String>( "just.change.version", change.getId(), s ) );
        }
    }

    /**
     * Publishes the drive changes connected to the given entity versions.
     * 
     * @param entityVersionIds
     *        the ids of the versions whose drive changes are published
     * @param versionPredicate
     *        predicate to determine if a version still exists
     */
    private void publishEntityVersions( Set<EntityVersionId> entityVersionIds, Predicate<EntityVersionId> versionPredicate )
    {
        // Several versions can map to the same change; the iterable overload collapses those
        // repeated change ids.
        final ImmutableMap<EntityVersionId, DriveChangeId> changesForVersions = _entityVersionDriveChangeDAO.getDriveChangesForEntityVersions( entityVersionIds );
        publishChanges( changesForVersions.values(), versionPredicate );
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onEntityVersionUpdated( EntityVersionUpdateEvent e )
    {
        // AllowConcurrentEvents lets Guava's EventBus call these handlers from several threads at
        // once.
        publishEntityVersions( ImmutableSet.of( e.getVersion().getId() ), Predicates.alwaysTrue() );
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onChangesConnected( final DriveChangesConnectedEvent e )
    {
        publishChanges( e.getChanges(), Predicates.alwaysTrue() );
    }

    @Override
    public void deleteEntityVersions( final Set<EntityVersionId> entityVersionIds )
    {
        // The deleted ids are excluded through the predicate, so each affected change is
        // republished from its remaining versions. Example: change C is linked to v1 and v2, and
        // deleting v2 republishes C from v1 alone; deleting both sends a null value for C.
        publishEntityVersions( entityVersionIds, Predicates.not( entityVersionIds::contains ) );

    }

    @Override
    public void publishAllDriveChangeVersions()
    {
        if ( _producer != null )
        {
            // finishRefill is reached only after every chunk was published without an exception;
            // try-with-resources closes the state in either case.
            try ( KafkaCleaningProducerState<String> state = _producer.beginRefill( "just.change.version" ) )
            {
                _entityVersionDriveChangeDAO.forAllDriveChanges( CHUNK_SIZE, c -> publishChanges( c, Predicates.alwaysTrue() ) );
                state.finishRefill();
            }
        }
    }

    @Override
    public JucoVersionUpdateProcess getProcessType()
    {
        return JucoVersionUpdateProcess.PUBLISH_DRIVE_CHANGE_VERSIONS;
    }

    @Override
    public UpdateBehaviour getUpdateBehaviour()
    {
        // Runs the refill once, on the primary server, for the version string given.
        return UpdateBehaviour.onceOnPrimaryForVersion( this, "10.0.0-60" );
    }

    @Override
    public void process()
    {
        publishAllDriveChangeVersions();
    }

}
