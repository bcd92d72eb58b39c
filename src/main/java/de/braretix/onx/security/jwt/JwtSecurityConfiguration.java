package de.braretix.onx.security.jwt;

import de.braretix.jwtfilter.verifier.JwtVerifier;
import de.braretix.onx.secret.business.SecretKeyName;
import de.braretix.onx.secret.business.SecretService;

import javax.annotation.Nonnull;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.security.authentication.AccountStatusUserDetailsChecker;
import org.springframework.security.core.userdetails.UserDetailsChecker;

/**
 * The JWT verifiers: "jwtVerifier" for the platform's own login tokens (signed with the JWT
 * secret), "encryptedJwtVerifier" for the tokens of external logins (encrypted with the external
 * login key); and the account state check of logins.
 */
@Configuration
public class JwtSecurityConfiguration {

    @Nonnull
    @Bean
    @Primary
    public JwtVerifier jwtVerifier(final SecretService secretService) {
        // The key is passed as a supplier, so building this bean reads no secret.
        return new JwtVerifier(() -> secretService.getSecretKey(SecretKeyName.JWT_SIGNING_SECRET), null);
    }

    @Nonnull
    @Bean
    public JwtVerifier encryptedJwtVerifier(final SecretService secretService) {
        // Both suppliers return the same AES key of EXTERNAL_LOGIN_JWT_SECRET.
        return new JwtVerifier(() -> secretService.getSecretKey(SecretKeyName.EXTERNAL_LOGIN_JWT_SECRET),
                () -> secretService.getSecretKey(SecretKeyName.EXTERNAL_LOGIN_JWT_SECRET));
    }

    @Nonnull
    @Bean
    public UserDetailsChecker userDetailsChecker() {
        // AccountStatusUserDetailsChecker rejects a locked, disabled or expired account and
        // expired credentials, each with its own exception.
        return new AccountStatusUserDetailsChecker();
    }
}
