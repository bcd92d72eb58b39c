/*
 * Refills the roles topic in one pass. It opens a refill state on the roles Kafka producer and
 * publishes five kinds of role data in a fixed order: person roles, friendships, entity member
 * roles, entity assignees and entity reviewers. Only then does it finish the refill. A StopWatch
 * times each step, and the counts and timings go to the debug log. As an update processor it runs
 * once on the primary for version 10.0.0-93, and publishAllRoles can also be called directly.
 */
package de.braretix.onx.authorization.business.impl;

import de.braretix.kafka.client.KafkaCleaningProducerState;
import de.braretix.onx.authorization.business.JustRolesPublisher;
import de.braretix.onx.container.business.EntityRolePublisher;
import de.braretix.onx.person.business.JustRolesKafkaProducer;
import de.braretix.onx.person.business.PersonRolePublisher;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

@ParametersAreNonnullByDefault
@Service
public class JustRolesPublisherImpl implements JucoServerVersionUpdateProcessor, JustRolesPublisher
{

    private static final Logger LOG = LoggerFactory.getLogger( JustRolesPublisherImpl.class );

    private final JustRolesKafkaProducer _rolesKafkaProducer;
    private final EntityRolePublisher _entityRolePublisher;
    private final PersonRolePublisher _personRolePublisher;

    @Autowired
    public JustRolesPublisherImpl( final JustRolesKafkaProducer rolesKafkaProducer, final EntityRolePublisher entityRolePublisher,
            final PersonRolePublisher personRolePublisher )
    {
        _rolesKafkaProducer = rolesKafkaProducer;
        _entityRolePublisher = entityRolePublisher;
        _personRolePublisher = personRolePublisher;
    }

    @Override
    public void publishAllRoles()
    {
        // try-with-resources closes the state even when a publisher throws. A null resource is
        // simply not closed, so the null branch below is safe to reach.
        try ( final KafkaCleaningProducerState<String> cleaningState = _rolesKafkaProducer.beginRefill() )
        {
            if ( cleaningState == null )
            {
                // Without a refill state nothing is published and no exception reaches the caller;
                // only the warning is logged.
                LOG.warn( "publishRoles failed, as kafkaProducer could not start the cleaning process." );
            }
            else
            {
                // A StopWatch runs one task at a time, so each start must be matched by a stop
                // before the next start.
                final StopWatch watch = new StopWatch( "publish all roles to just.roles" );
                watch.start( "publishing static roles" );
                final int staticRoles = _personRolePublisher.publishAllRoles();
                LOG.debug( "published {} personRoles", staticRoles );
                watch.stop();
                watch.start( "publishing friendships" );
                final int friendships = _personRolePublisher.publishAllFriendships();
                LOG.debug( "published {} friendships", friendships );
                watch.stop();

                watch.start( "publishing entity member roles" );
                final int entityMemberRoles = _entityRolePublisher.publishAllMemberRoles();
                LOG.debug( "published {} entityMemberRoles", entityMemberRoles );
                watch.stop();
                watch.start( "publishing entity assignees" );
                final int assignees = _entityRolePublisher.publishAllEntityAssignees();
                LOG.debug( "published {} assignees", assignees );
                watch.stop();
                watch.start( "publishing entity reviewers" );
                final int reviewers = _entityRolePublisher.publishAllEntityReviewers();
                LOG.debug( "published {} reviewers", reviewers );
                watch.stop();

                watch.start( "starting cleaning process" );
                // The refill is finished only after all five publishers return. If any of them
                // throws, this step is skipped and the state is just closed.
                cleaningState.finishRefill();
                watch.stop();

                LOG.debug( watch.prettyPrint() );
            }
        }
    }

    @Override
    public JucoVersionUpdateProcess getProcessType()
    {
        return JucoVersionUpdateProcess.PUBLISH_JUST_ROLES;
    }

    @Override
    public UpdateBehaviour getUpdateBehaviour()
    {
        // Binds this refill to version 10.0.0-93, run on the primary node only.
        return UpdateBehaviour.onceOnPrimaryForVersion( this, "10.0.0-93" );
    }

    @Override
    public int getProcessorVersion()
    {
        return 1;
    }

    @Override
    public void process()
    {
        publishAllRoles();
    }
}
