package de.braretix.onx.person.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.shared.model.PasswordResetRequest;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Base64;
import java.util.Date;

import javax.annotation.Nonnull;

import org.springframework.stereotype.Component;

/**
 * Creates password reset requests with secret, random codes.
 */
@Component
public class PasswordResetCodeGenerator {

    /**
     * 32 bytes give 43 Base64 characters without padding: 32 * 8 / 6 = 42.67, rounded up.
     */
    private static final int CODE_BYTES = 32;

    private final SecureRandom _random = new SecureRandom();

    /**
     * @param expiry until when the code is valid, in the server's time zone
     * @return a request with a new code (URL safe, 43 characters)
     */
    @Nonnull
    public PasswordResetRequest generatePasswordResetRequest(@Nonnull final PersonId personId, @Nonnull final LocalDateTime expiry) {
        final byte[] bytes = new byte[CODE_BYTES];
        _random.nextBytes(bytes);
        final String code = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        // The local expiry is turned into an instant in the JVM's default time zone.
        return new PasswordResetRequest(personId, code, Date.from(expiry.atZone(ZoneId.systemDefault()).toInstant()));
    }
}
