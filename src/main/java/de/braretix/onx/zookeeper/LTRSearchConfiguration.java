package de.braretix.onx.zookeeper;

import com.google.common.base.Suppliers;

import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.curator.framework.CuratorFramework;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The learning-to-rank stores of the search, as the training publishes them in ZooKeeper: the name
 * of the model store used for re-ranking and the name of the feature store whose features are
 * extracted for the next training. The values are read again at most once a minute; an absent node
 * or an unreachable ZooKeeper gives null (no re-ranking or feature extraction).
 */
@Component
@ParametersAreNonnullByDefault
public class LTRSearchConfiguration {

    public static final String MODEL_STORE_PATH = "/just/config/just/search/ltr/modelStoreName";

    public static final String UPCOMING_FEATURE_STORE_PATH = "/just/config/just/search/ltr/upcomingFeatureStoreName";

    private static final Logger LOG = LoggerFactory.getLogger(LTRSearchConfiguration.class);

    /**
     * Each path is read from ZooKeeper at most once per 60 seconds.
     */
    private static final long CACHE_SECONDS = 60L;

    private final CuratorFramework _zookeeperClient;

    private final com.google.common.base.Supplier<Optional<String>> _modelStoreName;

    private final com.google.common.base.Supplier<Optional<String>> _upcomingFeatureStoreName;

    @Autowired
    public LTRSearchConfiguration(final CuratorFramework zookeeperClient) {
        _zookeeperClient = zookeeperClient;
        // These are two separate caches, so each path expires and is read again on its own
        // schedule.
        _modelStoreName = memoize(() -> read(MODEL_STORE_PATH));
        _upcomingFeatureStoreName = memoize(() -> read(UPCOMING_FEATURE_STORE_PATH));
    }

    /**
     * @return the model store for re-ranking, null if none is published
     */
    @CheckForNull
    public String getJustSearchModelStoreName() {
        // When the cache has expired, this call reads ZooKeeper synchronously on the caller's
        // thread.
        return _modelStoreName.get().orElse(null);
    }

    /**
     * @return the feature store to extract features for, null if none is published
     */
    @CheckForNull
    public String getJustSearchUpcomingFeatureStoreName() {
        return _upcomingFeatureStoreName.get().orElse(null);
    }

    @Nonnull
    private static com.google.common.base.Supplier<Optional<String>> memoize(final Supplier<Optional<String>> supplier) {
        // The empty result of a failed read is cached too, so after a ZooKeeper failure re-ranking
        // stays off for up to a minute before the next try. supplier::get adapts the JDK Supplier
        // to Guava's.
        return Suppliers.memoizeWithExpiration(supplier::get, CACHE_SECONDS, TimeUnit.SECONDS);
    }

    @Nonnull
    private Optional<String> read(final String path) {
        try {
            // Checking first keeps an absent node, which is a normal state, out of the warning
            // log. A node deleted between the two calls ends in the catch block below.
            if (_zookeeperClient.checkExists().forPath(path) == null) {
                return Optional.empty();
            }
            final byte[] data = _zookeeperClient.getData().forPath(path);
            if (data == null) {
                return Optional.empty();
            }
            // Surrounding whitespace, such as a trailing newline, is dropped, and a blank value
            // counts as not published.
            final String value = new String(data, StandardCharsets.UTF_8).trim();
            return value.isEmpty() ? Optional.empty() : Optional.of(value);
        } catch (final Exception e) {
            LOG.warn("Could not read " + path + " from ZooKeeper", e);
            return Optional.empty();
        }
    }
}
