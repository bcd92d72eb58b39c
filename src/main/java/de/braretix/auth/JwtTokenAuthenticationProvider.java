/*
 * Turns a verified JWT token into one of two application authentications. When the token names a
 * profile, through a profileId claim or a principal such as PROFILE,42, the person is loaded,
 * checked and wrapped in a user token that carries the token's expiry and custom claims. Otherwise
 * a parseable tenantId claim yields a client token whose authorities come from the comma-separated
 * scope claim. Other token types, and tokens with neither a profile nor a tenant, give null.
 */
package de.braretix.auth;

import de.braretix.jwtfilter.JwtAuthenticationToken;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonReadWriteDataService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.security.ClientAuthenticationToken;
import de.braretix.onx.security.SecurityUtils;
import de.braretix.onx.security.model.JustConnectUser;
import de.braretix.onx.security.model.JustConnectUserAuthenticationToken;
import de.braretix.onx.security.service.JustAuthenticationProvider;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetailsChecker;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@ParametersAreNonnullByDefault
@Service( "jwtTokenAuthenticationProvider" )
public class JwtTokenAuthenticationProvider implements JustAuthenticationProvider
{
  @Autowired
  private PersonReadWriteDataService _personReadWriteDataService;

  @Autowired
  private UserDetailsChecker _userDetailsChecker;
  
  @Override
  public Authentication authenticate( final Authentication authentication ) throws AuthenticationException
  {
    // Returning null rather than throwing lets the caller treat other token types as unsupported
    // instead of failed.
    if ( !( authentication instanceof JwtAuthenticationToken ) )
    {
      return null;
    }
    JwtAuthenticationToken authenticationToken = ( JwtAuthenticationToken )authentication;

    ProfileId id = getProfileId( authenticationToken );
    if ( id != null )
    {
      DBPerson person = _personReadWriteDataService.getPersonById( id.asPersonId() );
      if ( person == null )
      {
        // A profile id with no stored person fails outright rather than falling through to the
        // tenant path.
        throw new AuthenticationServiceException( "Got token for profile " + id + ", but could not load corresponding person from db" );
      }
      
      JustConnectUser justConnectUser = SecurityUtils.getJustConnectUser( person );
      // The injected checker can reject the user by throwing. Nothing here catches it, so no token
      // is built for a rejected account.
      _userDetailsChecker.check( justConnectUser );
      return new JustConnectUserAuthenticationToken(
              justConnectUser,
              authenticationToken.getExpirationTime(),
              authenticationToken.getCustomJwtClaims() );
    }

    // Reached only when no profile id was found, so a token carrying both identifiers is always
    // treated as a user.
    final Optional<TenantId> optionalTenantId = TenantId.parse( ( String )authenticationToken.getCustomJwtClaims().get( "tenantId" ) );
    if ( optionalTenantId.isPresent() )
    {
      final String scope = ( String )authenticationToken.getCustomJwtClaims().get( "scope" );

      // For a scope of "read,write" this gives the authorities read and write. A missing scope
      // claim gives an empty set.
      final Set<SimpleGrantedAuthority> authorities = StringUtils.commaDelimitedListToSet( scope ).stream()
              .map( SimpleGrantedAuthority::new )
              .collect( Collectors.toSet() );

      return new ClientAuthenticationToken( optionalTenantId.get(), authenticationToken.getPrincipal(), authorities );
    }

    return null;
  }

  @CheckForNull
  private final ProfileId getProfileId( final JwtAuthenticationToken authentication )
  {
    // The explicit claim takes precedence over the principal and is parsed without a format check.
    String profileIdString = ( String )authentication.getCustomJwtClaims().get( "profileId" );
    if ( profileIdString != null )
    {
      return ProfileId.parse( profileIdString );
    }
    
    String principalString = authentication.getPrincipal();
    // The principal is used only when it is PROFILE, a comma and digits, e.g. PROFILE,42. Any
    // other principal gives null.
    if ( principalString != null && principalString.matches( "PROFILE,\\d+" ) )
    {
      return ProfileId.parse( principalString );
    }

    return null;
  }

  /**
   * Declares the same token type that authenticate accepts, so only JWT tokens and their
   * subclasses are offered to this provider.
   */
  public boolean supports( final Class<?> authentication )
  {
    return JwtAuthenticationToken.class.isAssignableFrom( authentication );
  }
}
