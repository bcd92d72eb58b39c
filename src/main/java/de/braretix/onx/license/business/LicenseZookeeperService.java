/*
 * Copies the bytes of the configured license file into a fixed ZooKeeper node, and does so only on
 * the primary cluster node. The copy runs once after Spring constructs the bean and again each
 * time the event bus delivers the license-file-changed event. A non-primary node, a missing URL
 * and any read or write failure each end in a log entry rather than a thrown exception, so startup
 * continues.
 */
package de.braretix.onx.license.business;

import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.FileWatchService;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.server.business.ClusterConfiguration;

import java.io.IOException;
import java.net.URL;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.PostConstruct;

import org.apache.commons.io.IOUtils;
import org.apache.curator.framework.CuratorFramework;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

/**
 * Copies the configured license file to Zookeeper.
 */
@Service
@ParametersAreNonnullByDefault
@Profile("!test")
public class LicenseZookeeperService implements ServerEventHandler {

    /**
     * This is a persistent node. The first upload creates it along with any missing parents, and
     * later uploads overwrite its data.
     */
    private static final String ZOOKEEPER_LICENSE_PATH = "/just/config/just/common/license";

    private static final Logger LOG = LoggerFactory.getLogger(LicenseZookeeperService.class);

    private final LicenseService _licenseService;

    private final CuratorFramework _curatorFramework;

    private final ClusterConfiguration _clusterConfiguration;

    @Autowired
    public LicenseZookeeperService(
        LicenseService licenseService,
        CuratorFramework curatorFramework,
        ClusterConfiguration clusterConfiguration
    ) {
        _licenseService = licenseService;
        _curatorFramework = curatorFramework;
        _clusterConfiguration = clusterConfiguration;
    }

    @PostConstruct
    public void copyLicenseToZookeeper() {
        // Non-primary nodes return here and leave the ZooKeeper node to the primary.
        if (!_clusterConfiguration.isPrimary()) {
            return;
        }
        URL url = _licenseService.getLicenseFileURL();
        if (url == null) {
            LOG.info("No license file URL found.");
            return;
        }
        // The IOException branch must come before the Exception branch, which would otherwise
        // catch it. Neither branch rethrows, so no failure leaves the @PostConstruct method or the
        // event handler.
        try {
            byte[] licenseData = IOUtils.toByteArray(url);
            persistLicenseToZookeeper(licenseData);
            LOG.info("Successfully uploaded license to Zookeeper");
        } catch (final IOException e) {
            LOG.error("Error loading license", e);
        } catch (final Exception e) {
            LOG.error("Error uploading license to Zookeeper", e);
        }
    }

    private void persistLicenseToZookeeper(
        byte[] licenseData
    ) throws Exception {
        // Create is tried first. If the node already exists, NodeExistsException leads to setData,
        // which replaces its content, while other exceptions propagate to the caller.
        try {
            _curatorFramework.create()
                             .creatingParentsIfNeeded()
                             .withMode(CreateMode.PERSISTENT)
                             .forPath(ZOOKEEPER_LICENSE_PATH, licenseData);
        } catch (final KeeperException.NodeExistsException e) {
            _curatorFramework.setData()
                             .forPath(ZOOKEEPER_LICENSE_PATH, licenseData);
        }
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onLicenseFileChanged(FileWatchService.FileChangeEvent event) {
        // Other file change events are ignored. A match reruns the whole upload path, including
        // the primary check and a fresh read of the URL.
        if (FileWatchService.FileChangeEvent.LICENSE_FILE_CHANGED.equals(event)) {
            copyLicenseToZookeeper();
        }
    }
}
