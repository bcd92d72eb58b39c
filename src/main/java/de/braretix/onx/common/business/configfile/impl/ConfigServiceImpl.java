/*
 * Answers configuration questions for the rest of the application by reading options from the
 * current configuration file on each call, so values change after a reload without a restart. Most
 * getters read the global settings path through global. The workstream filter methods look up the
 * path of a given item, and getAllWorkstreamFilterIds merges the built-in default filters with
 * every configured list. Role names from the global settings are resolved against the static roles
 * and the person roles declared in the file.
 */
package de.braretix.onx.common.business.configfile.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.StaticRoles;
import de.braretix.onx.common.business.configfile.ConfFile;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.ConfigService;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.container.business.OptionName;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterListModel;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterId;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterListModel;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterMessageType;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterModel;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Reads the platform-wide settings from the GLOBAL_SETTINGS block of the configuration file and the
 * workstream settings from the block of the item's place.
 */
@Service("configService")
public class ConfigServiceImpl implements ConfigService {

    private static final Logger LOG = LoggerFactory.getLogger(ConfigServiceImpl.class);

    private final ConfigFileService _configFileService;

    @Autowired
    public ConfigServiceImpl(@Nonnull final ConfigFileService configFileService) {
        _configFileService = configFileService;
    }

    /**
     * Looks up an option under the global settings path of the file current at call time; the
     * result takes its type from the option name's type parameter.
     */
    @Nonnull
    private <T> T global(@Nonnull final OptionName<T> optionName) {
        return _configFileService.getConfigFile().getConfigurationFor(Path.GLOBAL_SETTINGS, optionName);
    }

    @Nonnull
    @Override
    public WorkstreamFilterListModel getWorkstreamFilters(@Nonnull final Item<?> item) {
        // The path built from the item selects which configured block applies to it.
        return _configFileService.getConfigFile().getConfigurationFor(Path.builder().add(item).build(),
                OptionName.WORKSTREAM_FILTERS);
    }

    @Nonnull
    @Override
    public WorkstreamFilterModel getDefaultWorkstreamFilter(@Nonnull final Item<?> item) {
        // Passes no id, so the result is whatever getByIdOrDefault picks as the default from the
        // item's filter list.
        return WorkstreamFilterModel.getByIdOrDefault(null, getWorkstreamFilters(item));
    }

    @Nonnull
    @Override
    public ImmutableSet<WorkstreamFilterId> getAllWorkstreamFilterIds() {
        final ImmutableSet.Builder<WorkstreamFilterId> result = ImmutableSet.builder();
        // Starting with the built-in default ids includes them even when the file configures no
        // filters; the set builder drops ids that are added again.
        result.addAll(OptionName.WORKSTREAM_FILTERS.getDefaultValue().getFilters().keySet());
        // Adds the ids of every filter list configured in the file, whichever place it belongs to.
        for (final WorkstreamFilterListModel filters : _configFileService.getConfigFile()
                .getAllConfigurations(OptionName.WORKSTREAM_FILTERS)) {
            result.addAll(filters.getFilters().keySet());
        }
        return result.build();
    }

    @Nonnull
    @Override
    public ImmutableSet<WorkstreamFilterMessageType> getPreventActivityMessageTypes() {
        return global(OptionName.PREVENT_ACTIVITY_MESSAGE_TYPES);
    }

    @Nonnull
    @Override
    public ImmutableSet<Role> getWorkstreamPublicRoles() {
        final ConfFile confFile = _configFileService.getConfigFile();
        // Copies the static roles so the shared NAME_MAP is not modified; a person role of the
        // file then replaces any static role of the same name.
        final Map<String, Role> roles = new HashMap<>(StaticRoles.NAME_MAP);
        for (final PersonRole personRole : confFile.getAllPersonRoles()) {
            roles.put(personRole.getName(), personRole);
        }
        final ImmutableSet.Builder<Role> result = ImmutableSet.builder();
        // Names without a matching role are logged and skipped instead of failing, so a misspelled
        // name only drops that role from the result.
        for (final String name : global(OptionName.WORKSTREAM_PUBLIC_ROLES)) {
            final Role role = roles.get(name);
            if (role != null) {
                result.add(role);
            } else {
                LOG.warn("WORKSTREAM_PUBLIC_ROLES contains the unknown role {}, it is ignored", name);
            }
        }
        return result.build();
    }

    @Override
    public boolean isShowPinnedWorkstreamOnStartpage() {
        // The option yields a boxed value, and booleanValue unboxes it for the primitive return
        // type.
        return global(OptionName.SHOW_PINNED_WORKSTREAM).booleanValue();
    }

    @Nonnull
    @Override
    public Long getWorkstreamMessageDisplayedLength() {
        return global(OptionName.WORKSTREAM_MESSAGE_DISPLAYED_LENGTH);
    }

    @Override
    public int getCommentsDisplayedLength() {
        // intValue converts the boxed option value to the primitive int the interface returns.
        return global(OptionName.COMMENTS_DISPLAYED_LENGTH).intValue();
    }

    @Nonnull
    @Override
    public Long getNotificationMessageDisplayedLength() {
        return global(OptionName.NOTIFICATION_MESSAGE_DISPLAYED_LENGTH);
    }

    @Override
    public boolean isCopyAddressIconActivated() {
        return global(OptionName.COPY_ADDRESS_ICON_ACTIVATED).booleanValue();
    }

    @Override
    public boolean useExternalSearchProvider() {
        return global(OptionName.USE_EXTERNAL_SEARCH_PROVIDER).booleanValue();
    }

    @Nonnull
    @Override
    public SearchTextBoxFilterListModel getSearchTextBoxFilters() {
        return global(OptionName.SEARCH_TEXTBOX_FILTER);
    }

    @Override
    public boolean isTagsForDocumentsEnabled() {
        return global(OptionName.TAGS_DOCUMENTS_ENABLED).booleanValue();
    }

    @Override
    public boolean isJucoPrintButtonVisible() {
        return global(OptionName.JUCO_PRINT_BUTTON_VISIBLE).booleanValue();
    }

    @Override
    public boolean isHeaderCalendarIconEnabled() {
        return global(OptionName.HEADER_CALENDAR_ICON_ENABLED).booleanValue();
    }

    @Nonnull
    @Override
    public EntityType getHeaderCalendarEntityType() {
        return global(OptionName.HEADER_CALENDAR_ENTITY_TYPE);
    }

    @Override
    public int getCalendarFeedMaxEventAge() {
        return global(OptionName.CALENDAR_FEED_EVENT_MAX_AGE).intValue();
    }

    @Nonnull
    @Override
    public String getEditorToolbar() {
        return global(OptionName.EDITOR_TOOLBAR);
    }

    @Nonnull
    @Override
    public ImmutableSet<ThemeAttributeType> getEditableThemeAttributes() {
        return global(OptionName.EDITABLE_THEME_ATTRIBUTES);
    }

    @CheckForNull
    @Override
    public String getSocialAppStartToken() {
        // The option holds an optional value; orNull turns an absent token into null, hence
        // @CheckForNull.
        return global(OptionName.SOCIAL_APP_START_TOKEN).orNull();
    }
}
