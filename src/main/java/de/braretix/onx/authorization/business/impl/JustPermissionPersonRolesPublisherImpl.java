/*
 * Mirrors each person's roles into the permission service as role replacements, each from the role
 * to that person's profile role, through a single-role-assignment producer. publishAllPersonRoles
 * republishes everything from the person store; it runs through process as an update step once on
 * the primary for version 11.0.0. Between republishes, PersonRolesChangedEvent keeps the
 * replacements current incrementally.
 */
package de.braretix.onx.authorization.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.authorization.business.JustPermissionPersonRolesPublisher;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.ProfileRole;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.events.PersonRolesChangedEvent;
import de.braretix.onx.person.integration.persistence.PersonDAO;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;
import de.braretix.permission.client.kafka.SingleRoleAssignmentProducer;
import de.braretix.permission.client.model.Role;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class JustPermissionPersonRolesPublisherImpl implements JustPermissionPersonRolesPublisher, ServerEventHandler,
        JucoServerVersionUpdateProcessor
{
    private final PersonDAO _personDAO;
    private final SingleRoleAssignmentProducer _singleRoleAssignmentProducer;

    @Autowired
    public JustPermissionPersonRolesPublisherImpl( final PersonDAO personDAO,
            final SingleRoleAssignmentProducer singleRoleAssignmentKafkaProducer )
    {
        _personDAO = personDAO;
        _singleRoleAssignmentProducer = singleRoleAssignmentKafkaProducer;
    }

    @Override
    public void publishAllPersonRoles()
    {
        // The predicate restricts the republish to static roles. The callback walks every stored
        // person-role pair and adds one replacement per pair.
        _singleRoleAssignmentProducer.republish( Role::isStaticRole,
                () -> _personDAO.forAllPersonRoles(
                        ( person, role ) -> _singleRoleAssignmentProducer.addRoleReplacement( role.asPermissionRole(),
                                new ProfileRole( person ).asPermissionRole() ) ) );
    }

    /**
     * Concurrent delivery is allowed; the handler only reads its final fields and the event.
     */
    @AllowConcurrentEvents
    @Subscribe
    public void onPersonRolesChangedEvent( final PersonRolesChangedEvent event )
    {
        // The loop covers both old and new roles. Roles still held are added again, even when
        // unchanged, and roles that were dropped are deleted. For example, old {A,B} and new {B,C}
        // add B and C and delete A.
        final ImmutableSet<PersonRole> newRoles = event.getNewRoles();
        // roles still held are (re)assigned, roles no longer held are removed
        for ( final PersonRole role : Sets.union( newRoles, event.getOldRoles() ) )
        {
            if ( newRoles.contains( role ) )
            {
                _singleRoleAssignmentProducer
                        .addRoleReplacement( role.asPermissionRole(), new ProfileRole( event.getPersonId() ).asPermissionRole() );
            }
            else
            {
                _singleRoleAssignmentProducer
                        .deleteRoleReplacement( role.asPermissionRole(), new ProfileRole( event.getPersonId() ).asPermissionRole() );
            }
        }
    }

    @Override
    public JucoVersionUpdateProcess getProcessType()
    {
        return JucoVersionUpdateProcess.PUBLISH_PERSON_ROLES_TO_PERMISSION;
    }

    @Override
    public UpdateBehaviour getUpdateBehaviour()
    {
        // Ties this republish to version 11.0.0, run on the primary node only.
        return UpdateBehaviour.onceOnPrimaryForVersion( this, "11.0.0" );
    }

    @Override
    public int getProcessorVersion()
    {
        return 2;
    }

    @Override
    public void process()
    {
        // The update framework reaches the full republish through this method.
        publishAllPersonRoles();
    }

}
