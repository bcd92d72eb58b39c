package de.braretix.onx.common.business.configfile;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterListModel;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterId;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterListModel;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterMessageType;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterModel;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The platform-wide settings of the configuration file (its GLOBAL_SETTINGS block) and the workstream
 * settings of an item.
 */
public interface ConfigService {

    /**
     * @return the workstream filters configured for the place of the item
     */
    @Nonnull
    WorkstreamFilterListModel getWorkstreamFilters(@Nonnull Item<?> item);

    /**
     * @return the default filter of the workstream filters of the item
     */
    @Nonnull
    WorkstreamFilterModel getDefaultWorkstreamFilter(@Nonnull Item<?> item);

    /**
     * @return the ids of the workstream filters of all places of the configuration
     */
    @Nonnull
    ImmutableSet<WorkstreamFilterId> getAllWorkstreamFilterIds();

    /**
     * @return the message types for which no activity message is written
     */
    @Nonnull
    ImmutableSet<WorkstreamFilterMessageType> getPreventActivityMessageTypes();

    /**
     * @return the roles whose workstream messages are visible to the public
     */
    @Nonnull
    ImmutableSet<Role> getWorkstreamPublicRoles();

    boolean isShowPinnedWorkstreamOnStartpage();

    @Nonnull
    Long getWorkstreamMessageDisplayedLength();

    /**
     * A primitive int, unlike the other two displayed lengths, which are Long.
     */
    int getCommentsDisplayedLength();

    @Nonnull
    Long getNotificationMessageDisplayedLength();

    boolean isCopyAddressIconActivated();

    boolean useExternalSearchProvider();

    @Nonnull
    SearchTextBoxFilterListModel getSearchTextBoxFilters();

    boolean isTagsForDocumentsEnabled();

    boolean isJucoPrintButtonVisible();

    boolean isHeaderCalendarIconEnabled();

    @Nonnull
    EntityType getHeaderCalendarEntityType();

    /**
     * @return the maximum age in days of the events in a calendar feed
     */
    int getCalendarFeedMaxEventAge();

    @Nonnull
    String getEditorToolbar();

    @Nonnull
    ImmutableSet<ThemeAttributeType> getEditableThemeAttributes();

    /**
     * @return the history token the social app starts with, null if none is configured
     */
    @CheckForNull
    String getSocialAppStartToken();
}
