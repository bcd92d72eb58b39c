/*
 * Lists every version update step the server can name. Each processor returns exactly one constant
 * from getProcessType, for example SYNC_PEOPLE, SYNC_PROFILES, SYNC_CHAT_DRIVE_ITEMS and
 * UPDATE_VISIBILITIES in the processors above. Deprecated constants stay declared next to the
 * current ones.
 */
package de.braretix.onx.server.model;

public enum JucoVersionUpdateProcess {
    REINDEX_SOLR,
    REINDEX_SOLR_ENTITIES,
    REINDEX_SOLR_CHAT,
    REINDEX_SOLR_WIKI,
    REINDEX_PROFILES_IN_COMMON_CORE,
    @Deprecated
    REINDEX_DRIVE_SEARCH,
    UPDATE_VISIBILITIES,
    @Deprecated PUBLISH_PERSON_CHANGE_EVENTS,
    PUBLISH_PRIVACY_SETTINGS,
    PUBLISH_JUST_ROLES,
    PUBLISH_DRIVE_CHANGES,
    PUBLISH_DOCUMENT_ITEMS,
    PUBLISH_ENTITY_ANCHORS,
    PUBLISH_ENTITY_ITEMS,
    PUBLISH_DRIVE_CHANGE_VERSIONS,
    PUBLISH_PERSON_EXTERNAL_IDS,
    PUBLISH_PROFILE_ATTRIBUTES,
    PUBLISH_PERSON_ROLES_TO_PERMISSION,
    PUBLISH_PEOPLE_ITEMS_AND_PERMISSIONS,
    @Deprecated CREATE_TENANTS,
    @Deprecated MIGRATE_PASSWORDS,
    @Deprecated MIGRATE_APP_CONFIG,
    @Deprecated MIGRATE_APP_CONFIG_TO_ADA,
    SETUP_NEW_CUSTOMER_APP_CONFIGS,
    @Deprecated MIGRATE_WORKSTREAM_IMAGES_TO_DRIVE,
    @Deprecated MIGRATE_ALL_TENANTS,
    @Deprecated MIGRATE_ALL_USERS_ROLE,
    @Deprecated ACTIVATE_NEW_WIKI,
    @Deprecated ACTIVATE_ADMIN_APP,
    @Deprecated MIGRATE_CONVERSATION_ID,
    REPUBLISH_WIKI_PERMISSIONS,
    REPUBLISH_CHAT_PERMISSIONS,
    SYNC_CHAT_DRIVE_ITEMS,
    SYNC_PEOPLE,
    SYNC_PROFILES,
    @Deprecated MIGRATE_NEWS,
    MIGRATE_NEWS_MENTIONS,
    ADA_REPUBLISH,
    @Deprecated DELETE_CUSTOM_JS,
    REINDEX_SOLR_NEWS,
    @Deprecated
    MIGRATE_MOBILE_PUSH_TOKENS,
    ADA_REPUBLISH_IDP_CONFIGS,
    ADA_REPUBLISH_APPS,
    PROFILE_IMAGE_CLEANUP,
    NEWS_REPUBLISH,
    DRIVE_PUBLIC_LINKS_TOGGLE,
    ENABLE_NEXT_SEARCH,
    /**
     * Java allows the trailing comma after the last constant, so new constants can be appended
     * below it.
     */
    REINDEX_JUST_SOCIAL,
}
