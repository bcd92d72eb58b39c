/*
 * Holds the Kafka topic names as string constants, so that code elsewhere refers to each topic
 * through one shared spelling. The values are compile-time constants, so Java inlines them into
 * the classes that use them. Changing a value therefore means recompiling those classes as well,
 * not just this one.
 */
package de.braretix.onx.kafka.impl;

public final class KafkaTopics {

    /**
     * The string value is the topic name Kafka sees, and the constant name is only the Java handle
     * for it. Renaming a constant leaves the topic unchanged, while editing a value points
     * producers and consumers at a different topic.
     */
    public static final String MIGRATION_ITEM_TOPIC = "just.migration.item";

    public static final String SEARCH_LTR_TRACKING_TOPIC = "just.search.ltr.tracking";

    public static final String TENANTS_TOPIC = "just.tenants";

    public static final String TASK_ASSIGNMENTS_TOPIC = "just.tasks.assignments";

    public static final String TASK_COMPLETIONS_TOPIC = "just.tasks.completions";

    public static final String TASK_LISTS_TOPIC = "just.tasks.lists";

    public static final String PERSONS_TOPIC = "just.persons";

    public static final String PERSONS_EXTERNAL_ID_TOPIC = "just.persons.externalId";

    public static final String USER_GROUPS_TOPIC = "just.people.userGroup";

    public static final String USER_GROUP_MEMBERS_TOPIC = "just.people.userGroupMembers";

    public static final String PROFILE_ATTRIBUTES_TOPIC = "just.persons.profileAttributes";

    public static final String PROFILE_ATTRIBUTES_CONFIG_TOPIC = "just.persons.profileAttributesConfig";

    public static final String ITEM_ACTIONS_TOPIC = "just.item.actions";

    public static final String ITEMS_TOPIC = "just.items";

    public static final String SEARCH_INDEX_PARENTS_TOPIC = "just.search.index.parents";

    public static final String SEARCH_INDEX_SUBSCRIBERS_TOPIC = "just.search.index.subscribers";

    public static final String SEARCH_INDEX_VISIBILITIES_TOPIC = "just.search.index.visibilities";

    /**
     * This is the only value here without the dotted prefix the others share. It names a different
     * topic from SEARCH_LTR_TRACKING_TOPIC despite the similar wording.
     */
    public static final String TRACKING_TOPIC = "tracking";

    public static final String ENTITY_ANCHOR_TOPIC = "just.entity.anchor";

    public static final String CHANGE_VERSION_TOPIC = "just.change.version";

    public static final String ROLES_TOPIC = "just.roles";

    public static final String MEMBER_ROLE_UPDATE_TOPIC = "just.export.memberRoleUpdates";

    public static final String MEMBER_GROUP_UPDATES_TOPIC = "just.export.memberGroupUpdates";

    public static final String APP_CONFIG_TOPIC = "just.appConfig";

    public static final String SCIM_FIELD_MAPPING_TOPIC = "just.import.fieldMapping";

    public static final String SCIM_MAPPED_ATTRIBUTES_TOPIC = "just.import.user.attributes";

    /**
     * The private constructor blocks instantiation, so the class serves only as a holder for the
     * constants.
     */
    private KafkaTopics() {
    }
}
