/*
 * Issues a short-lived login token so an authorized caller can act as another person. becomeUser
 * checks the caller's right, then loads the target and validates the account. It then rejects
 * targets holding a forbidden admin role and requires the target to belong to a tenant. Only then
 * does it create the token.
 */
package de.braretix.onx.impersonation.impl;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.NotFound;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.impersonation.ImpersonationService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.security.SecurityUtils;
import de.braretix.onx.security.jwt.JwtConfigurationException;
import de.braretix.onx.security.jwt.JwtService;
import de.braretix.onx.security.model.JustConnectUser;
import de.braretix.permission.client.model.AuthorizationResult;
import de.braretix.permission.client.model.Role;
import de.braretix.permission.client.rest.PermissionRequestConnector;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetailsChecker;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ImpersonationServiceImpl implements ImpersonationService {
	/**
	 * Lifetime of the token handed to the impersonator, in minutes.
	 */
	public static final int IMPERSONATING_SESSION_LIFETIME_MINUTES = 10;
	/**
	 * A target holding any of these roles cannot be impersonated.
	 */
	public static final Set<Role> FORBIDDEN_ROLES = Set.of(Role.SUPERADMIN, Role.create("BACKENDADMIN"));
	private final PersonService _personService;
	private final JwtService _jwtService;
	private final UserDetailsChecker _userValidator;
	private final PermissionRequestConnector _permissionRequestConnector;

	public ImpersonationServiceImpl(
		PersonService personService,
		JwtService jwtService,
		UserDetailsChecker userValidator,
		PermissionRequestConnector permissionRequestConnector) {
		_personService = personService;
		_jwtService = jwtService;
		_userValidator = userValidator;
		_permissionRequestConnector = permissionRequestConnector;
	}


	@Override
	public String becomeUser(AuthorizationCheckContext authCtx, PersonId personId) {
		// The caller's right to impersonate is checked before any lookup of the target.
		authCtx.check(StaticAction.BECOME_USER);

		DBPerson targetPerson = _personService.getPersonById(personId);
		if (targetPerson == null) {
			// A missing person is reported as not found for that person's profile role.
			throw new NotFound(Set.of(Role.profileRole(personId.getId())));
		}

		JustConnectUser userDetails = SecurityUtils.getJustConnectUser(targetPerson);
		try {
			_userValidator.check(userDetails);
			checkForbiddenRoles(targetPerson.getId());
		} catch (AuthenticationException | PermissionDeniedException e) {
			throw new PermissionDeniedException("User is not allowed to be impersonated.");
		}

		// The token is bound to a tenant, so a person without one is refused.
		if (targetPerson.getTenantId() == null) {
			throw new PermissionDeniedException("User can not be impersonated due to not belonging to a tenant.");
		}

		TenantId tenant = targetPerson.getTenantId();
		try {
			return _jwtService.createLoginJWT(targetPerson.getId(), tenant, IMPERSONATING_SESSION_LIFETIME_MINUTES);
		} catch (JwtConfigurationException e) {
			// A token configuration failure is reported as a service error naming the requested
			// person.
			throw new ServiceException("Could not create JWT for user " + personId);
		}
	}

	/**
	 * Asks the permission service whether the target's profile role holds any forbidden role.
	 */
	private void checkForbiddenRoles(PersonId personId) {
		Set<Role> targetPermissionRole = Set.of(Role.profileRole(personId.getId()));
		ImmutableMap<Role, AuthorizationResult> targetRoleMappings = _permissionRequestConnector.hasRoles(FORBIDDEN_ROLES, targetPermissionRole);

		// One OK result for any forbidden role is enough to refuse.
		boolean hasForbiddenRole = targetRoleMappings.values().stream().anyMatch(it -> it == AuthorizationResult.OK);

		if (hasForbiddenRole) {
			throw new PermissionDeniedException("User is admin and can't be impersonated");
		}
	}

}
