/*
 * Sanitizes HTML with an AntiSamy policy loaded from a configurable Spring resource location.
 * getPolicy loads the policy lazily and caches it in a volatile field, and scan wraps it in a new
 * AntiSamy instance on every call.
 */
package de.braretix.onx.common.business.impl;

import de.braretix.onx.common.business.AntiSamyService;

import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nonnull;

import org.owasp.validator.html.AntiSamy;
import org.owasp.validator.html.CleanResults;
import org.owasp.validator.html.Policy;
import org.owasp.validator.html.PolicyException;
import org.owasp.validator.html.ScanException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.stereotype.Service;

/**
 * Scans with the AntiSamy policy at the location of the setting {@code antisamy.policy} (by default
 * {@code classpath:antisamy.xml}, the general policy that comes with AntiSamy unless the platform puts its
 * own there). The policy is read on first use.
 */
@Service
public class AntiSamyServiceImpl implements AntiSamyService {

    private final ResourceLoader _resourceLoader;

    private final String _policyLocation;

    /**
     * Volatile, so a policy stored by one thread is visible to the others; threads racing on the
     * first scan may each load it, and the later write replaces the earlier one.
     */
    private volatile Policy _policy;

    @Autowired
    public AntiSamyServiceImpl(@Nonnull final ResourceLoader resourceLoader,
            @Value("${antisamy.policy:classpath:antisamy.xml}") @Nonnull final String policyLocation) {
        _resourceLoader = resourceLoader;
        _policyLocation = policyLocation;
    }

    @Nonnull
    @Override
    public CleanResults scan(@Nonnull final String html) throws ScanException, PolicyException {
        return new AntiSamy(getPolicy()).scan(html);
    }

    @Nonnull
    private Policy getPolicy() throws PolicyException {
        // Read into a local once, so the null check and the return see the same value.
        Policy policy = _policy;
        if (policy == null) {
            final Resource resource = _resourceLoader.getResource(_policyLocation);
            try (InputStream in = resource.getInputStream()) {
                policy = Policy.getInstance(in);
            } catch (final IOException e) {
                // I/O failures, including a resource that does not exist, are rethrown as
                // PolicyException, so callers deal with a single policy error type.
                throw new PolicyException(e);
            }
            // Cached only after a successful load, so a failed load is tried again on the next
            // scan.
            _policy = policy;
        }
        return policy;
    }
}
