/*
 * Copies a fixed set of settings into persistent ZooKeeper nodes under /just/config/just/ when the
 * bean starts, and only when the "production" profile is active. For each setting it adds a change
 * listener first, then writes the current value, so later changes also rewrite the node. Each
 * write tries to create the node with any missing parents, and overwrites it if it already exists.
 * Failed writes are only logged, so a node stays stale until its property changes again. After
 * publishing, a list of obsolete paths is deleted along with their children.
 */
package de.braretix.onx.administration.business.impl;

import com.ellebex.superoperty.Property;
import com.ellebex.superoperty.event.SuperopertyChangeEvent;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Charsets;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.PostConstruct;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.api.ACLBackgroundPathAndBytesable;
import org.apache.curator.framework.api.BackgroundVersionable;
import org.apache.curator.framework.api.SetDataBuilder;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

/**
 * Publishes selected Host properties and Superoperty Settings defined in {@link Settings} to Zookeeper.
 * 
 * Paths are rooted at /just/config/just/
 */
@Service
@Profile("production")
@ParametersAreNonnullByDefault
public class HostPropertiesToZookeeperCloner {

  private final static Logger LOG = LoggerFactory.getLogger(HostPropertiesToZookeeperCloner.class);

  /**
   * Shared by every create, update and delete call; copyProperties checks it for null before any
   * ZooKeeper call is made.
   */
  private final CuratorFramework _zookeeperClient;
  private final Settings _settings;

  @Autowired
  public HostPropertiesToZookeeperCloner(final CuratorFramework zookeeperClient, final Settings settings) {
    _zookeeperClient = zookeeperClient;
    _settings = settings;
  }

  /**
   * Writes data as UTF-8 bytes, with create and update as two separate steps. Any exception other
   * than NodeExistsException from the create is logged and not retried. A null data value throws
   * inside the try, so it is logged as a failed create.
   */
  private void storeInZookeeper(final String path, final String data) {

    // creatingParentsIfNeeded lets a deep path such as
    // /just/config/just/drive/upload/uploadMaxFileSize succeed on an empty tree. The builders are
    // made outside the try, so exceptions while building them reach the caller.
    final ACLBackgroundPathAndBytesable<String> createBuilder = _zookeeperClient.create().creatingParentsIfNeeded().withMode(CreateMode.PERSISTENT);
    final SetDataBuilder updateBuilder = _zookeeperClient.setData();
    try {
      createBuilder.forPath(path, data.getBytes(Charsets.UTF_8));
    } catch (final KeeperException.NodeExistsException e) {
      try {
        // setData is called without a version, which in ZooKeeper matches any current version, so
        // the last writer wins. If the node is removed between the failed create and this call,
        // the resulting error is logged as a failed update.
        updateBuilder.forPath(path, data.getBytes(Charsets.UTF_8));
      } catch (final Exception e1) {
        // tried again on the next change of the property
        LOG.warn("Can not update " + path + " in zookeeper", e1);
      }
    } catch (final Exception e) {
      // tried again on the next change of the property
      LOG.warn("Can not create " + path + " in zookeeper", e);
    }

  }

  /**
   * guaranteed() makes Curator keep retrying in the background if the delete fails on a connection
   * problem. deletingChildrenIfNeeded removes the whole subtree, for example everything below
   * /just/config/just/piwik.
   */
  private void deleteFromZookeeper(final String path) {
    final BackgroundVersionable deleteBuilder = _zookeeperClient.delete().guaranteed().deletingChildrenIfNeeded();
    try {
      // A missing node is the expected case on every start after the first, so it is silently
      // ignored.
      deleteBuilder.forPath(path);
    } catch (final KeeperException.NoNodeException nne) {
      // ignore
    } catch (final Exception e) {
      LOG.warn("Can not delete " + path + " in zookeeper", e);
    }

  }

  /**
   * The listener is registered before the initial write, so a change that fires in between is
   * still written. Each call adds one more listener to the property.
   */
  private void publishPropertyChanges(final String path, final Property property) {
    property.addSuperopertyChangeListener((final SuperopertyChangeEvent event) -> storeInZookeeper(path, event.getNewStringValue()));
    storeInZookeeper(path, property.getStringValue());
  }

  /**
   * Runs once after constructor injection. Publishing always comes before deleteOldPaths.
   */
  @PostConstruct
  public void copyProperties() {

    if (_zookeeperClient == null) {

      LOG.warn("No zookeeper configured. Can not clone host properties and Superoperty into zookeeper.");

    } else {

      // Each node path is grouped by feature area below /just/config/just/. Every node stores the
      // property's string form, not a typed value.
      publishPropertyChanges("/just/config/just/ada/ssoConfigEnabled", _settings.getAdaSSOConfigEnabled());

      publishPropertyChanges("/just/config/just/drive/historyCompactorCron", _settings.getHistoryCompactorCron());
      publishPropertyChanges("/just/config/just/drive/deletionDelay", _settings.getDriveDeletionDelay());
      publishPropertyChanges("/just/config/just/drive/upload/uploadMaxFileSize", _settings.driveUploadMaxFileSize());
      publishPropertyChanges("/just/config/just/drive/upload/allowedMimeTypes", _settings.driveUploadAllowedMimeTypes());

      publishPropertyChanges("/just/config/just/news/deletionDelay", _settings.getNewsDeletionDelay());

      publishPropertyChanges("/just/config/just/notification/mailCron", _settings.getNotificationMailCronProperty());

      publishPropertyChanges("/just/config/just/chat/mailCron", _settings.getNewChatMessagesEmailSenderCronExpr());
      publishPropertyChanges("/just/config/just/chat/cleanupAfter", _settings.getCleanupChatsAfter());

      publishPropertyChanges("/just/config/just/wiki/cleanupAfter", _settings.getCleanupWikiAfter());

      publishPropertyChanges("/just/config/just/common/adfsLoginEnabled", _settings.isAdfsEnabledProperty());
      publishPropertyChanges("/just/config/just/common/importPersonsEnabled", _settings.getImportPersonsEnabledProperty());
      publishPropertyChanges("/just/config/just/common/scimEnabled", _settings.isScimEnabled()); 
      publishPropertyChanges("/just/config/just/common/authorizationServerEnabled", _settings.getAuthorizationServerEnabled());
      publishPropertyChanges("/just/config/just/common/nextSearchEnabled", _settings.isNextSearchEnabled());

      // No deleted path is a published node or an ancestor of one, so this cleanup cannot remove
      // the values just written. Adding an ancestor such as /just/config/just/drive to the list
      // would wipe them.
      deleteOldPaths();
    }

  }

  // delete old paths from zookeeper, keeps all nodes clean from old properties
  private void deleteOldPaths() {
    // Each delete handles its own errors, so one failure does not stop the rest. Entries such as
    // /just/config/common/drive/upload take their children with them.
    deleteFromZookeeper("/just/chat/mailCron");
    deleteFromZookeeper("/just/chat/cleanupAfter");
    deleteFromZookeeper("/just/config/common/drive/upload");
    deleteFromZookeeper("/just/config/just/ada/tenantTrackingEnabled");
    deleteFromZookeeper("/just/config/just/piwik");
    deleteFromZookeeper("/just/license");
    deleteFromZookeeper("/just/notification/mailCron");
    deleteFromZookeeper("/just/wiki/cleanupAfter");
    deleteFromZookeeper("/just/browser-push/browserPushServiceEnabled");
    deleteFromZookeeper("/just/config/common/ada");
    deleteFromZookeeper("/just/config/common/importPersonsEnabled");
    deleteFromZookeeper("/just/config/common/piwik");
    deleteFromZookeeper("/just/config/common/system/domainprefix");
    deleteFromZookeeper("/just/config/common/just_login");
    deleteFromZookeeper("/just/drive/publicLinksEnabled");
    deleteFromZookeeper("/just/drive/historyCompactorCron");
    deleteFromZookeeper("/just/config/common/drive/deletionDelay");
    deleteFromZookeeper("/just/config/common/news/deletionDelay");
    deleteFromZookeeper("/just/config/common/reIndexSearchOnUpdate");
    deleteFromZookeeper("/just/config/common/adfsEnabled");
    deleteFromZookeeper("/just/config/common/adfsLoginEnabled");
    deleteFromZookeeper("/just/saml");
    deleteFromZookeeper("/just/config/common/features");
    deleteFromZookeeper("/just/config/common/jwt");
    deleteFromZookeeper("/just/config/just/ada/appConfigEnabled");
    deleteFromZookeeper("/just/config/just/news/eventsInNewsEnabled");
    deleteFromZookeeper("/just/config/just/drive/publicLinksEnabled");
    deleteFromZookeeper("/just/config/just/ada/listAppEnabled");
    deleteFromZookeeper("/just/config/just/drive/reIndexSearchOnUpdate");
    deleteFromZookeeper("/just/config/just/ada/pageAppEnabled");
  }
}
