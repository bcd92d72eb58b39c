/*
 * Static helpers that read the current Spring Security authentication from SecurityContextHolder
 * and derive a person id, tenant id or JustConnectUser from it. For a person id they look at the
 * JWT token principal first, then at a JustConnectUser principal, then at one held in details.
 * getUserIdOrNull() feeds isAuthenticatedUser and getNonnullUserId. getTenantId unwraps an OAuth2
 * authentication to its user authentication before it reads the tenantId claim. doManualLogin and
 * loginToTenant write a new authentication back into the same context, so later reads on that
 * thread see it.
 */
package de.braretix.onx.security;

import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;

import de.braretix.jwtfilter.JwtAuthenticationToken;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.security.model.JustConnectUser;
import de.braretix.onx.security.model.JustConnectUserAuthenticationToken;

import java.util.Optional;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.provider.OAuth2Authentication;

@ParametersAreNonnullByDefault
public final class SecurityUtils {

	private SecurityUtils() {
	}

	@CheckForNull
	public static Authentication getAuthenticationOrNull() {
		return SecurityContextHolder.getContext().getAuthentication();
	}

	@CheckForNull
	public static PersonId getUserIdOrNull(@Nullable final Authentication authentication) {
		// Stays null when the authentication is neither a JWT token nor carries a JustConnectUser
		// as principal or details.
		PersonId userId = null;

		if (authentication == null) {
			return null;
		} else if (authentication instanceof JwtAuthenticationToken) {
			final JwtAuthenticationToken jwtToken = (JwtAuthenticationToken) authentication;
			// For JWT tokens the principal is the profile id string; parseNonnull turns it into a
			// ProfileId, which is then converted to a PersonId.
			userId = ProfileId.parseNonnull(jwtToken.getPrincipal()).asPersonId();
		} else {
			final Object principal = authentication.getPrincipal();

			if (principal instanceof JustConnectUser) {
				userId = ProfileId.parseNonnull(((JustConnectUser) principal).getProfileId()).asPersonId();
			} else {
				// Username/password tokens built by doManualLogin hold the email as principal and
				// the JustConnectUser in details, so details are checked second.
				final Object details = authentication.getDetails();
				if (details instanceof JustConnectUser) {
					userId = ProfileId.parseNonnull(((JustConnectUser) details).getProfileId()).asPersonId();
				}
			}
		}
		return userId;
	}

	@Nonnull
	public static Optional<TenantId> getTenantId() {
		final Authentication auth = getAuthenticationOrNull();
		if (auth == null) {
			return Optional.empty();
		} else if (auth instanceof OAuth2Authentication) {
			// For OAuth2 the tenant is read from the wrapped user authentication, not from the
			// outer client authentication.
			return parseTenantIdFromAuthentication(((OAuth2Authentication) auth).getUserAuthentication());
		} else {
			return parseTenantIdFromAuthentication(auth);
		}
	}

	@Nonnull
	private static Optional<TenantId> parseTenantIdFromAuthentication(final Authentication auth) {
		if (auth instanceof JustConnectUserAuthenticationToken) {
			final JustConnectUserAuthenticationToken jwtToken = (JustConnectUserAuthenticationToken) auth;
			// TenantId::parse yields an Optional, so the chain produces
			// Optional<Optional<TenantId>>, and orElse flattens a missing tenantId claim to an
			// empty Optional.
			return Optional.ofNullable(jwtToken.getCustomJwtClaims().get("tenantId"))
			        .map(Object::toString)
			        .map(TenantId::parse)
			        .orElse(Optional.empty());
		}
		return Optional.empty();
	}

	@CheckForNull
	public static JustConnectUser getJustConnectUser(@Nullable final Authentication auth) {
		if (auth == null) {
			return null;
		}
		final Object principal = auth.getPrincipal();
		if (principal instanceof JustConnectUser) {
			return (JustConnectUser) principal;
		}
		final Object details = auth.getDetails();
		if (details instanceof JustConnectUser) {
			return (JustConnectUser) details;
		}
		return null;
	}

	@Nonnull
	public static JustConnectUser getJustConnectUser(final DBPerson dbPerson) {
		// A null password hash becomes an empty string and a missing tenant becomes null; the
		// account flags come from the person's active, blocked and deleted state.
		return new JustConnectUser(
		        dbPerson.getId().asProfileId().asString(),
		        dbPerson.getEmail(),
		        Strings.nullToEmpty(dbPerson.getPasswordHash()),
		        dbPerson.isActive(),
		        !dbPerson.isBlocked(),
		        !dbPerson.isDeleted(),
		        dbPerson.isActive(),
		        dbPerson.getTenantId() != null ? dbPerson.getTenantId().asString() : null);
	}

	@CheckForNull
	public static PersonId getUserIdOrNull() {
		final Authentication authentication = getAuthenticationOrNull();
		return getUserIdOrNull(authentication);
	}

	public static boolean isAuthenticatedUser() {
		return getUserIdOrNull() != null;
	}

	@Nonnull
	public static PersonId getNonnullUserId() throws NotLoggedInException {
		final PersonId userId = getUserIdOrNull();
		if (userId == null) {
			// Callers that need a logged-in user get NotLoggedInException here instead of a null
			// id.
			throw new NotLoggedInException();
		}
		return userId;
	}

	@Nonnull
	public static PersonId getUserId(final JustConnectUser justConnectUser) {
		return ProfileId.parseNonnull(justConnectUser.getProfileId()).asPersonId();
	}

	@VisibleForTesting
	public static void doManualLogin(final Authentication authentication) {
		SecurityContextHolder.getContext().setAuthentication(authentication);
	}

	public static void loginToTenant(final TenantId tenantId) {
		final SecurityContext context = SecurityContextHolder.getContext();
		final Authentication authentication = context.getAuthentication();

		final JustConnectUser justConnectUser = SecurityUtils.getJustConnectUser(authentication);
		if (justConnectUser != null) {
			// The tenant is written onto the JustConnectUser object itself, which is then wrapped
			// in a new token that replaces the context's authentication.
			justConnectUser.setTenantId(tenantId.asString());
		}
		context.setAuthentication(new JustConnectUserAuthenticationToken(justConnectUser));
	}

	@VisibleForTesting
	public static void doManualLogin(@Nullable final DBPerson dbPerson) {
		if (dbPerson == null) {
			// A null person logs out by clearing the whole security context.
			SecurityContextHolder.clearContext();
		} else {
			final JustConnectUser justConnectUser = getJustConnectUser(dbPerson);
			final UsernamePasswordAuthenticationToken token = new UsernamePasswordAuthenticationToken(
			        dbPerson.getEmail(),
			        justConnectUser.getPassword(),
			        justConnectUser.getAuthorities());
			// Keeping the JustConnectUser in details lets getUserIdOrNull and getJustConnectUser
			// find it, since the principal here is only the email.
			token.setDetails(justConnectUser);
			doManualLogin(token);
		}
	}
}
