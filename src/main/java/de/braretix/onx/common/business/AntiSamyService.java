package de.braretix.onx.common.business;

import org.owasp.validator.html.CleanResults;
import org.owasp.validator.html.PolicyException;
import org.owasp.validator.html.ScanException;

import javax.annotation.Nonnull;

/**
 * Cleans HTML entered by users (rich text editors, descriptions) with the AntiSamy policy of the
 * platform.
 */
public interface AntiSamyService {

    /**
     * @return the result of the scan; {@link CleanResults#getCleanHTML()} is the HTML without what the
     *         policy does not allow
     */
    @Nonnull
    CleanResults scan(@Nonnull String html) throws ScanException, PolicyException;
}
