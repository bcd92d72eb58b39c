package de.braretix.gwt.requestcollect.server;

import com.google.common.collect.Maps;
import com.google.gwt.user.server.rpc.RPC;
import com.google.gwt.user.server.rpc.SerializationPolicy;
import com.google.gwt.user.server.rpc.SerializationPolicyLoader;
import com.google.gwt.user.server.rpc.SerializationPolicyProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link SerializationPolicyProvider} that provides a SerializationPolicy matching
 * the calling GWT Module Permutation.
 * Reading the policy file is left to subclasses.
 */
public abstract class JucoSerializationPolicyProvider implements SerializationPolicyProvider {

    private static final Logger LOG = LoggerFactory.getLogger(JucoSerializationPolicyProvider.class);
    private final Map<String, SerializationPolicy> _cache = Maps.newConcurrentMap();

    @Override
    public SerializationPolicy getSerializationPolicy(final String moduleBaseURL, final String strongName) {
        // The key is the module base URL and strong name joined with no separator, so each module
        // permutation gets its own policy.
        final String cacheKey = moduleBaseURL + strongName;
        // The get and put are not atomic, so two parallel first requests may both load the policy;
        // the later put wins, and both results are equivalent.
        final SerializationPolicy cachedSerializationPolicy = _cache.get(cacheKey);
        if (cachedSerializationPolicy != null) {
            return cachedSerializationPolicy;
        }
        // Fallback policies are not cached, so a missing or broken file is looked up again on the
        // next request.
        final SerializationPolicy serializationPolicy = loadSerializationPolicy(moduleBaseURL, strongName);
        if (serializationPolicy != RPC.getDefaultSerializationPolicy()) {
            _cache.put(cacheKey, serializationPolicy);
        }
        return serializationPolicy;
    }

    @Nonnull
    private SerializationPolicy loadSerializationPolicy(@Nullable final String moduleBaseURL, @Nonnull final String strongName) {
        // Open the RPC resource file read its contents.
        final String modulePath = getModulePath(moduleBaseURL);
        final String contextPath = getContextPath();
        // The policy file must sit below this web application's context path; a module from
        // elsewhere, or a missing or malformed URL, gets the default policy.
        if (modulePath == null || !modulePath.startsWith(contextPath)) {
            LOG.error(
                    "The module path requested, {}, is not in the same web application as this servlet, {}. Your module may not be properly configured or your client and server code maybe out of date.",
                    modulePath, contextPath);
            return defaultSerializationPolicy(moduleBaseURL, strongName);
        }
        // For a context path of /app and a module path of /app/mod/, this gives /mod/, which is
        // prefixed to the strong name to form the policy file name.
        final String contextRelativePath = modulePath.substring(contextPath.length());

        final String serializationPolicyFilePath = SerializationPolicyLoader.getSerializationPolicyFileName(contextRelativePath + strongName);
        final InputStream is = getSerializationPolicyInputStream(serializationPolicyFilePath);
        // Check that we found the serialization policy file
        if (is == null) {
            LOG.error("The serialization policy file '{}' was not found; did you forget to include it in this deployment?", serializationPolicyFilePath);
            return defaultSerializationPolicy(moduleBaseURL, strongName);
        }

        try {
            // A stream that is read without error but yields no policy also falls through to the
            // default policy below.
            final SerializationPolicy serializationPolicy = SerializationPolicyLoader.loadFromStream(is, null);
            if (serializationPolicy != null) {
                return serializationPolicy;
            }
        } catch (final ParseException e) {
            LOG.error("Failed to parse the policy file '" + serializationPolicyFilePath + "'", e);
        } catch (final IOException e) {
            LOG.error("Could not read the policy file '" + serializationPolicyFilePath + "'", e);
        } finally {
            // Closes the stream on every path, including after a successful load.
            IOUtils.closeQuietly(is);
        }

        return defaultSerializationPolicy(moduleBaseURL, strongName);
    }

    /**
     * The path the servlet context.
     * This path will be used to prevent access to serialization policy files outside the web application's diretory
     *
     * @return the absolute path of the servlet context
     */
    @Nonnull
    protected abstract String getContextPath();

    /**
     * Provides the serialization-file as InputStream from within the web-application
     * @param serializationPolicyFilePath context relative path of the serialization-file
     * @return an InputStream for the file, or null, if there is no such file
     */
    @CheckForNull
    protected abstract InputStream getSerializationPolicyInputStream(@Nonnull final String serializationPolicyFilePath);

    /**
     * Logs a warning and returns the legacy default policy from GWT's RPC class; every failure
     * path in this class ends here.
     */
    @Nonnull
    private static SerializationPolicy defaultSerializationPolicy(@Nullable final String moduleBaseURL, @Nonnull final String strongName) {
        LOG.warn(
                "Failed to get the SerializationPolicy '{}' for module '{}'; a legacy, 1.3.3 compatible, serialization policy will be used. You may experience SerializationExceptions as a result.",
                strongName, moduleBaseURL);
        return RPC.getDefaultSerializationPolicy();
    }

    /**
     * Returns only the path part of the URL, or null when the URL is absent or malformed.
     */
    @CheckForNull
    private static String getModulePath(@Nullable final String moduleBaseURL) {
        if (moduleBaseURL == null) {
            return null;
        }
        try {
            final URL url = new URL(moduleBaseURL);
            return url.getPath();
        } catch (final MalformedURLException ex) {
            // log the information, we will default
            LOG.error("Malformed moduleBaseURL: " + moduleBaseURL, ex);
        }
        return null;
    }

}
