--liquibase formatted sql

--changeset toro:sequences
-- one id sequence for all items, so that ids of different item types never collide
CREATE SEQUENCE global_id_seq;

--changeset toro:tenant
CREATE TABLE tenant (
    id uuid PRIMARY KEY,
    name varchar(255),
    logo_id varchar(255),
    deepl_key varchar(255)
);

--changeset toro:person
CREATE TABLE person (
    id bigint PRIMARY KEY DEFAULT nextval('global_id_seq'),
    uid uuid NOT NULL UNIQUE,
    tenant_id uuid,
    title varchar(255),
    first_name varchar(255),
    last_name varchar(255),
    email varchar(255),
    newmail varchar(255),
    birthday timestamp,
    image varchar(255),
    language_id varchar(32),
    time_zone varchar(64),
    tags text,
    active boolean NOT NULL DEFAULT TRUE,
    terms_accepted boolean,
    birthday_visibility varchar(32),
    password_hash varchar(255),
    blocked boolean NOT NULL DEFAULT FALSE,
    last_login_date timestamp,
    additional_title varchar(255),
    create_date timestamp NOT NULL,
    modify_date timestamp NOT NULL,
    deleted boolean NOT NULL DEFAULT FALSE
);
CREATE INDEX person_email_idx ON person (lower(email));
CREATE INDEX person_tenant_idx ON person (tenant_id);

CREATE TABLE role_name (
    name varchar(255) PRIMARY KEY
);

CREATE TABLE person_role (
    person_id bigint NOT NULL REFERENCES person (id),
    role_name varchar(255) NOT NULL REFERENCES role_name (name),
    PRIMARY KEY (person_id, role_name)
);

CREATE TABLE person_profile_component (
    person_id bigint NOT NULL REFERENCES person (id),
    component_type varchar(255) NOT NULL,
    position varchar(32) NOT NULL,
    sort_order int NOT NULL,
    visible boolean NOT NULL,
    PRIMARY KEY (person_id, component_type)
);

CREATE TABLE person_email_notification (
    person_id bigint PRIMARY KEY REFERENCES person (id),
    activated boolean NOT NULL
);

--changeset toro:entity
CREATE TABLE entity_type (
    name varchar(255) PRIMARY KEY
);

CREATE TABLE entity (
    id bigint PRIMARY KEY DEFAULT nextval('global_id_seq'),
    type varchar(255) NOT NULL REFERENCES entity_type (name),
    name varchar(1024),
    description text,
    tags text,
    start_at timestamp,
    end_at timestamp,
    time_zone varchar(64),
    closing_date timestamp,
    location varchar(1024),
    icon varchar(255),
    slideshow_image varchar(255),
    logo varchar(255),
    create_date timestamp NOT NULL,
    modify_date timestamp NOT NULL,
    participant_limit int NOT NULL DEFAULT 0,
    assignee bigint,
    default_tab varchar(255),
    default_navigation boolean NOT NULL DEFAULT FALSE,
    last_drive_change int,
    tenant_id uuid
);
CREATE INDEX entity_type_idx ON entity (type);
CREATE INDEX entity_tenant_idx ON entity (tenant_id);

-- an entity and one of its parents
CREATE TABLE entity_link (
    entity_id bigint NOT NULL REFERENCES entity (id) ON DELETE CASCADE,
    linked_entity_id bigint NOT NULL REFERENCES entity (id) ON DELETE CASCADE,
    inherits_admins boolean NOT NULL DEFAULT FALSE,
    inherits_members boolean NOT NULL DEFAULT FALSE,
    PRIMARY KEY (entity_id, linked_entity_id)
);
CREATE INDEX entity_link_linked_idx ON entity_link (linked_entity_id);

CREATE TABLE entity_privacy (
    entity_id bigint NOT NULL REFERENCES entity (id) ON DELETE CASCADE,
    privacy_type varchar(64) NOT NULL,
    authority_name varchar(255) NOT NULL,
    PRIMARY KEY (entity_id, privacy_type, authority_name)
);

CREATE TABLE entity_linked_entity_privacy (
    entity_id bigint NOT NULL REFERENCES entity (id) ON DELETE CASCADE,
    entity_type varchar(255) NOT NULL,
    authority_name varchar(255) NOT NULL,
    PRIMARY KEY (entity_id, entity_type, authority_name)
);

CREATE TABLE entity_component (
    entity_id bigint NOT NULL REFERENCES entity (id) ON DELETE CASCADE,
    component_type varchar(255) NOT NULL,
    position varchar(32) NOT NULL,
    sort_order int NOT NULL,
    visible boolean NOT NULL,
    customized_title varchar(1024),
    PRIMARY KEY (entity_id, component_type)
);

CREATE TABLE entity_component_open_for (
    entity_id bigint NOT NULL,
    component_type varchar(255) NOT NULL,
    open_for varchar(255) NOT NULL,
    PRIMARY KEY (entity_id, component_type, open_for),
    FOREIGN KEY (entity_id, component_type) REFERENCES entity_component (entity_id, component_type) ON DELETE CASCADE
);

-- the roles of persons in entities (member, admin, event attendance, ...)
CREATE TABLE entity_member (
    entity_id bigint NOT NULL REFERENCES entity (id) ON DELETE CASCADE,
    person_id bigint NOT NULL,
    role varchar(255) NOT NULL,
    PRIMARY KEY (entity_id, person_id, role)
);
CREATE INDEX entity_member_person_idx ON entity_member (person_id);

--changeset toro:like
-- items are stored in their string form "TYPE,id"
CREATE TABLE item_like (
    item_id varchar(255) NOT NULL,
    person_id bigint NOT NULL,
    created_at timestamp NOT NULL,
    recent boolean NOT NULL DEFAULT FALSE,
    PRIMARY KEY (item_id, person_id)
);
CREATE INDEX item_like_person_idx ON item_like (person_id);

CREATE TABLE subscription (
    item_id varchar(255) NOT NULL,
    subscriber bigint NOT NULL,
    state varchar(32) NOT NULL,
    type varchar(32) NOT NULL,
    created_at timestamp NOT NULL,
    modified_at timestamp NOT NULL,
    PRIMARY KEY (item_id, subscriber)
);
CREATE INDEX subscription_subscriber_idx ON subscription (subscriber);

--changeset toro:workstream
CREATE TABLE workstream_message (
    id bigint PRIMARY KEY DEFAULT nextval('global_id_seq'),
    type varchar(64) NOT NULL,
    author_id bigint,
    origin_item_id varchar(255),
    subject_item_id varchar(255),
    create_date timestamp NOT NULL,
    modify_date timestamp NOT NULL,
    publish_date timestamp,
    published boolean NOT NULL DEFAULT TRUE
);
CREATE INDEX workstream_message_origin_idx ON workstream_message (origin_item_id);
CREATE INDEX workstream_message_subject_idx ON workstream_message (subject_item_id);
CREATE INDEX workstream_message_modify_idx ON workstream_message (modify_date);

CREATE TABLE workstream_attribute (
    entry_id bigint NOT NULL REFERENCES workstream_message (id) ON DELETE CASCADE,
    attribute_key varchar(255) NOT NULL,
    attribute_value text,
    PRIMARY KEY (entry_id, attribute_key)
);

CREATE TABLE workstream_attachment (
    entry_id bigint NOT NULL REFERENCES workstream_message (id) ON DELETE CASCADE,
    item_id varchar(255) NOT NULL,
    position int NOT NULL DEFAULT 0,
    PRIMARY KEY (entry_id, item_id)
);
CREATE INDEX workstream_attachment_item_idx ON workstream_attachment (item_id);

--changeset toro:visibility
-- the transitive parents of every entity, the entity itself included (EntityParents)
CREATE TABLE entity_parents (
    entity_id bigint NOT NULL,
    parent_id bigint NOT NULL,
    PRIMARY KEY (entity_id, parent_id)
);
CREATE INDEX entity_parents_parent_idx ON entity_parents (parent_id);

-- the roles that may see an item ("TYPE,id"), with the type of the item's origin (ItemRoleVisibility)
CREATE TABLE item_role_visibility (
    item_id varchar(255) NOT NULL,
    origin_type varchar(255),
    role varchar(255) NOT NULL,
    PRIMARY KEY (item_id, role)
);

--changeset toro:settings
CREATE TABLE person_setting (
    person_id bigint NOT NULL,
    setting_key varchar(255) NOT NULL,
    setting_value text,
    PRIMARY KEY (person_id, setting_key)
);

-- the apps on the home screen of a person in a tenant; app ids in their string form "APP,id"
CREATE TABLE home_screen_entry (
    person_id bigint NOT NULL,
    tenant_id uuid NOT NULL,
    app_id varchar(255) NOT NULL,
    page_number int NOT NULL,
    app_order int NOT NULL,
    create_date timestamp,
    PRIMARY KEY (person_id, tenant_id, app_id)
);

--changeset toro:deletion
CREATE TABLE delete_action (
    id bigserial PRIMARY KEY,
    item_id varchar(255) NOT NULL,
    person_id bigint,
    descriptor varchar(64),
    archive_data boolean NOT NULL DEFAULT FALSE,
    deleted_at timestamp NOT NULL,
    finished boolean NOT NULL DEFAULT FALSE
);
CREATE INDEX delete_action_item_idx ON delete_action (item_id);

-- shadow table: the persons as they were when they were deleted
CREATE TABLE person_backup (
    delete_action_id bigint,
    deleted_at timestamp NOT NULL,
    id bigint NOT NULL,
    uid uuid,
    tenant_id uuid,
    title varchar(255),
    first_name varchar(255),
    last_name varchar(255),
    email varchar(255),
    newmail varchar(255),
    birthday timestamp,
    image varchar(255),
    language_id varchar(32),
    time_zone varchar(64),
    tags text,
    active boolean,
    terms_accepted boolean,
    birthday_visibility varchar(32),
    password_hash varchar(255),
    blocked boolean,
    last_login_date timestamp,
    additional_title varchar(255),
    create_date timestamp,
    modify_date timestamp
);
CREATE INDEX person_backup_deleted_idx ON person_backup (deleted_at);

--changeset toro:theme
CREATE TABLE theme (
    id bigserial PRIMARY KEY,
    name varchar(255),
    default_theme boolean NOT NULL DEFAULT FALSE
);

CREATE TABLE theme_attribute (
    theme_id bigint NOT NULL REFERENCES theme (id) ON DELETE CASCADE,
    attribute_type varchar(255) NOT NULL,
    attribute_value text,
    PRIMARY KEY (theme_id, attribute_type)
);

--changeset toro:document
CREATE TABLE file_type (
    id bigint PRIMARY KEY,
    extension varchar(32) NOT NULL UNIQUE,
    mime_type varchar(255) NOT NULL,
    name varchar(255) NOT NULL,
    icon_url varchar(1024)
);

-- the empty extension is the type of files of no known type
INSERT INTO file_type (id, extension, mime_type, name) VALUES
    (1, '', 'application/octet-stream', 'File'),
    (2, 'pdf', 'application/pdf', 'PDF document'),
    (3, 'doc', 'application/msword', 'Word document'),
    (4, 'docx', 'application/vnd.openxmlformats-officedocument.wordprocessingml.document', 'Word document'),
    (5, 'xls', 'application/vnd.ms-excel', 'Excel spreadsheet'),
    (6, 'xlsx', 'application/vnd.openxmlformats-officedocument.spreadsheetml.sheet', 'Excel spreadsheet'),
    (7, 'ppt', 'application/vnd.ms-powerpoint', 'PowerPoint presentation'),
    (8, 'pptx', 'application/vnd.openxmlformats-officedocument.presentationml.presentation', 'PowerPoint presentation'),
    (9, 'odt', 'application/vnd.oasis.opendocument.text', 'OpenDocument text'),
    (10, 'ods', 'application/vnd.oasis.opendocument.spreadsheet', 'OpenDocument spreadsheet'),
    (11, 'odp', 'application/vnd.oasis.opendocument.presentation', 'OpenDocument presentation'),
    (12, 'txt', 'text/plain', 'Text'),
    (13, 'csv', 'text/csv', 'CSV table'),
    (14, 'html', 'text/html', 'Web page'),
    (15, 'xml', 'application/xml', 'XML document'),
    (16, 'zip', 'application/zip', 'ZIP archive'),
    (17, 'jpg', 'image/jpeg', 'JPEG image'),
    (18, 'jpeg', 'image/jpeg', 'JPEG image'),
    (19, 'png', 'image/png', 'PNG image'),
    (20, 'gif', 'image/gif', 'GIF image'),
    (21, 'svg', 'image/svg+xml', 'SVG image'),
    (22, 'mp3', 'audio/mpeg', 'MP3 audio'),
    (23, 'mp4', 'video/mp4', 'MP4 video');

CREATE TABLE document_access_token (
    token varchar(255) PRIMARY KEY,
    document_id varchar(255) NOT NULL,
    token_expiry timestamp NOT NULL
);

--changeset toro:drive
CREATE TABLE drive_document_item (
    id varchar(255) NOT NULL,
    publicity varchar(32) NOT NULL,
    parent_id varchar(255),
    name varchar(1024) NOT NULL,
    file_size bigint NOT NULL DEFAULT 0,
    mime_type varchar(255),
    change_date timestamp,
    PRIMARY KEY (id, publicity)
);

--changeset toro:migration
CREATE TABLE migrated_item (
    origin_id varchar(255) PRIMARY KEY,
    destination_id varchar(255) NOT NULL
);

--changeset toro:friends
CREATE TABLE friendship (
    person_id bigint NOT NULL,
    friend_id bigint NOT NULL,
    PRIMARY KEY (person_id, friend_id)
);
CREATE INDEX friendship_friend_idx ON friendship (friend_id);

-- person_id invited friend_id
CREATE TABLE friend_invitation (
    person_id bigint NOT NULL,
    friend_id bigint NOT NULL,
    message text,
    create_date timestamp NOT NULL,
    PRIMARY KEY (person_id, friend_id)
);
CREATE INDEX friend_invitation_friend_idx ON friend_invitation (friend_id);

--changeset toro:account
CREATE TABLE password_reset_request (
    code varchar(255) PRIMARY KEY,
    person_id bigint NOT NULL,
    expiry timestamp NOT NULL
);
CREATE INDEX password_reset_request_person_idx ON password_reset_request (person_id);

CREATE TABLE secret (
    name varchar(255) PRIMARY KEY,
    secret_value varchar(1024) NOT NULL
);

CREATE TABLE person_external_id (
    person_id bigint NOT NULL,
    system_id varchar(255) NOT NULL,
    external_id varchar(1024) NOT NULL,
    PRIMARY KEY (person_id, system_id)
);

CREATE TABLE language (
    id varchar(32) PRIMARY KEY,
    name varchar(255) NOT NULL
);
INSERT INTO language (id, name) VALUES ('de', 'Deutsch'), ('en', 'English');

CREATE TABLE search_filter (
    id bigserial PRIMARY KEY,
    person_id bigint NOT NULL,
    name varchar(255),
    filter text
);
CREATE INDEX search_filter_person_idx ON search_filter (person_id);

--changeset toro:server
CREATE TABLE version_update_process (
    id bigserial PRIMARY KEY,
    process_type varchar(255) NOT NULL,
    processor_version int NOT NULL,
    version varchar(255),
    host varchar(255),
    execution_date timestamp NOT NULL
);

CREATE TABLE item_views (
    item_id varchar(255) PRIMARY KEY,
    views bigint NOT NULL DEFAULT 0
);

-- the settings of the /config back office (SuperopertyContainer)
CREATE TABLE superoperty (
    path varchar(1024) PRIMARY KEY,
    property_value text
);

--changeset toro:survey
CREATE TABLE survey (
    id bigint PRIMARY KEY DEFAULT nextval('global_id_seq'),
    parent_id bigint NOT NULL,
    parent_type varchar(64) NOT NULL,
    owner_id bigint,
    title varchar(1024),
    create_date timestamp NOT NULL,
    expired_date timestamp,
    anonym boolean NOT NULL DEFAULT FALSE,
    auto_delete_answer boolean NOT NULL DEFAULT FALSE,
    participant_may_modify boolean NOT NULL DEFAULT FALSE,
    redirect_on_new_member boolean NOT NULL DEFAULT FALSE,
    result_visibility varchar(64)
);
CREATE INDEX survey_parent_idx ON survey (parent_id, parent_type);

CREATE TABLE survey_question (
    id bigserial PRIMARY KEY,
    survey_id bigint NOT NULL REFERENCES survey (id) ON DELETE CASCADE,
    question text,
    sort_order int NOT NULL DEFAULT 0,
    freetext_answer boolean NOT NULL DEFAULT FALSE,
    min_answers int,
    max_answers int
);

CREATE TABLE survey_mc_answer (
    id bigserial PRIMARY KEY,
    question_id bigint NOT NULL REFERENCES survey_question (id) ON DELETE CASCADE,
    answer text,
    sort_order int NOT NULL DEFAULT 0
);

CREATE TABLE survey_participant_answer (
    survey_id bigint NOT NULL REFERENCES survey (id) ON DELETE CASCADE,
    question_id bigint NOT NULL REFERENCES survey_question (id) ON DELETE CASCADE,
    mc_answer_id bigint REFERENCES survey_mc_answer (id) ON DELETE CASCADE,
    freetext_answer text,
    participant_id bigint NOT NULL
);
CREATE INDEX survey_participant_answer_idx ON survey_participant_answer (survey_id, participant_id);

--changeset toro:item_visibility_event
CREATE TABLE item_visibility_event (
    id bigserial PRIMARY KEY,
    item_id varchar(255) NOT NULL,
    created_at timestamp NOT NULL,
    modified_at timestamp,
    lock_id bigint
);
CREATE INDEX item_visibility_event_lock_idx ON item_visibility_event (lock_id);
CREATE INDEX item_visibility_event_item_idx ON item_visibility_event (item_id);

CREATE TABLE item_visibility_event_type (
    event_id bigint NOT NULL REFERENCES item_visibility_event (id) ON DELETE CASCADE,
    event_type varchar(64) NOT NULL,
    PRIMARY KEY (event_id, event_type)
);

--changeset toro:import
CREATE TABLE person_import_mapping (
    username varchar(1024) PRIMARY KEY,
    person_id bigint NOT NULL,
    last_imported_changes timestamp,
    import_method varchar(64)
);
CREATE INDEX person_import_mapping_person_idx ON person_import_mapping (person_id);

CREATE TABLE entity_import_mapping (
    external_id varchar(1024) PRIMARY KEY,
    entity_id bigint NOT NULL
);
CREATE INDEX entity_import_mapping_entity_idx ON entity_import_mapping (entity_id);

-- the source of a database person import: one row per person, more columns as the field mapping needs
CREATE TABLE person_import (
    external_id varchar(1024) PRIMARY KEY,
    email varchar(255),
    title varchar(255),
    first_name varchar(255),
    last_name varchar(255),
    language varchar(32)
);

CREATE TABLE person_import_membership (
    external_id varchar(1024) NOT NULL,
    entity_external_id varchar(1024) NOT NULL,
    PRIMARY KEY (external_id, entity_external_id)
);

CREATE TABLE person_import_subscription (
    external_id varchar(1024) NOT NULL,
    entity_external_id varchar(1024) NOT NULL,
    PRIMARY KEY (external_id, entity_external_id)
);

--changeset toro:profile
CREATE TABLE profile_attribute (
    id bigserial PRIMARY KEY,
    person_id bigint NOT NULL,
    name varchar(255) NOT NULL,
    attribute_value text,
    value_order int NOT NULL DEFAULT 0,
    block_order int NOT NULL DEFAULT 0,
    modify_date timestamp
);
CREATE INDEX profile_attribute_person_idx ON profile_attribute (person_id);

CREATE TABLE profile_attribute_config (
    id int PRIMARY KEY,
    config_json text,
    modify_date timestamp
);

--changeset toro:raw_editor
CREATE TABLE raw_editor (
    id bigint PRIMARY KEY DEFAULT nextval('global_id_seq'),
    parent_id bigint NOT NULL,
    editor_name varchar(255) NOT NULL,
    editor_param varchar(255)
);
CREATE INDEX raw_editor_parent_idx ON raw_editor (parent_id);

CREATE TABLE raw_editor_version (
    id bigserial PRIMARY KEY,
    raw_editor_id bigint NOT NULL REFERENCES raw_editor (id) ON DELETE CASCADE,
    text text,
    author_id bigint,
    create_date timestamp NOT NULL
);
CREATE INDEX raw_editor_version_editor_idx ON raw_editor_version (raw_editor_id);

--changeset toro:album
CREATE TABLE album (
    id bigint PRIMARY KEY DEFAULT nextval('global_id_seq'),
    parent_id varchar(255) NOT NULL,
    title varchar(1024),
    description text,
    location varchar(1024),
    create_date timestamp NOT NULL,
    edit_date timestamp,
    owner_id bigint,
    module boolean NOT NULL DEFAULT FALSE
);
CREATE INDEX album_parent_idx ON album (parent_id);

CREATE TABLE album_image (
    id bigint PRIMARY KEY DEFAULT nextval('global_id_seq'),
    album_id bigint NOT NULL REFERENCES album (id) ON DELETE CASCADE,
    filename varchar(1024),
    title varchar(1024),
    create_date timestamp NOT NULL,
    owner_id bigint
);
CREATE INDEX album_image_album_idx ON album_image (album_id);

--changeset toro:multi_wiki
CREATE TABLE multi_wiki (
    id bigint PRIMARY KEY DEFAULT nextval('global_id_seq'),
    parent_id bigint NOT NULL
);
CREATE INDEX multi_wiki_parent_idx ON multi_wiki (parent_id);

CREATE TABLE multi_wiki_section (
    id bigserial PRIMARY KEY,
    wiki_id bigint NOT NULL REFERENCES multi_wiki (id) ON DELETE CASCADE
);

CREATE TABLE multi_wiki_version (
    id bigint PRIMARY KEY DEFAULT nextval('global_id_seq'),
    wiki_id bigint NOT NULL REFERENCES multi_wiki (id) ON DELETE CASCADE,
    author_id bigint,
    create_date timestamp NOT NULL
);
CREATE INDEX multi_wiki_version_wiki_idx ON multi_wiki_version (wiki_id);

CREATE TABLE multi_wiki_version_section (
    id bigint PRIMARY KEY DEFAULT nextval('global_id_seq'),
    version_id bigint NOT NULL REFERENCES multi_wiki_version (id) ON DELETE CASCADE,
    section_id bigint NOT NULL,
    position int NOT NULL,
    headline text,
    text text
);
CREATE INDEX multi_wiki_version_section_version_idx ON multi_wiki_version_section (version_id);

CREATE TABLE multi_wiki_version_section_role (
    version_section_id bigint NOT NULL REFERENCES multi_wiki_version_section (id) ON DELETE CASCADE,
    role varchar(255) NOT NULL,
    position int NOT NULL,
    PRIMARY KEY (version_section_id, role)
);

--changeset toro:notification
CREATE TABLE notification (
    id bigserial PRIMARY KEY,
    type varchar(255) NOT NULL,
    receiver_id bigint,
    originator_id bigint,
    entity_id bigint,
    subject_id varchar(255),
    create_date timestamp NOT NULL,
    attributes text,
    open boolean NOT NULL DEFAULT TRUE
);

CREATE TABLE notification_migration_status (
    id int PRIMARY KEY,
    running boolean NOT NULL,
    last_migrated_notification_id bigint,
    migration_start_at timestamp
);

--changeset toro:queues
CREATE TABLE update_event_queue (
    id bigserial PRIMARY KEY,
    event_type varchar(255) NOT NULL,
    item_id varchar(255) NOT NULL,
    created_at timestamp NOT NULL
);
CREATE INDEX update_event_queue_item_idx ON update_event_queue (event_type, item_id);

CREATE TABLE search_index_queue (
    id bigserial PRIMARY KEY,
    item_id varchar(255) NOT NULL,
    item_type varchar(64) NOT NULL,
    index_type varchar(64) NOT NULL,
    created_at timestamp NOT NULL,
    in_progress_since timestamp,
    lock_id bigint
);
CREATE INDEX search_index_queue_lock_idx ON search_index_queue (lock_id);
CREATE INDEX search_index_queue_item_idx ON search_index_queue (item_id);

--changeset toro:content
CREATE TABLE link (
    id bigint PRIMARY KEY DEFAULT nextval('global_id_seq'),
    url varchar(4096) NOT NULL,
    title varchar(1024),
    create_date timestamp NOT NULL
);

CREATE TABLE wiki_editor (
    id bigint PRIMARY KEY DEFAULT nextval('global_id_seq'),
    parent_id varchar(255) NOT NULL,
    create_date timestamp NOT NULL
);
CREATE INDEX wiki_editor_parent_idx ON wiki_editor (parent_id);

CREATE TABLE wiki_version (
    id bigint PRIMARY KEY DEFAULT nextval('global_id_seq'),
    wiki_editor_id bigint NOT NULL REFERENCES wiki_editor (id) ON DELETE CASCADE,
    text text,
    author_id bigint,
    create_date timestamp NOT NULL,
    version int NOT NULL,
    restored_version int
);
CREATE INDEX wiki_version_editor_idx ON wiki_version (wiki_editor_id);

CREATE TABLE wiki_backup (
    id bigint PRIMARY KEY,
    wiki_editor_id bigint NOT NULL,
    text text,
    author_id bigint,
    create_date timestamp NOT NULL
);

CREATE TABLE comments (
    id bigint PRIMARY KEY DEFAULT nextval('global_id_seq'),
    parent_id varchar(255) NOT NULL,
    author_id bigint,
    text text,
    editor_model text,
    custom_info text,
    posted_at timestamp NOT NULL,
    editor_id bigint,
    edited_at timestamp
);
CREATE INDEX comments_parent_idx ON comments (parent_id);

CREATE TABLE workstream_read (
    person_id bigint NOT NULL,
    item_id varchar(255) NOT NULL,
    read_date timestamp NOT NULL,
    PRIMARY KEY (person_id, item_id)
);
CREATE INDEX workstream_read_item_idx ON workstream_read (item_id);

CREATE TABLE ical_access_token (
    token varchar(255) PRIMARY KEY,
    person_id bigint NOT NULL UNIQUE,
    active boolean NOT NULL DEFAULT TRUE
);

--changeset toro:oauth
CREATE TABLE oauth_client (
    client_id varchar(255) PRIMARY KEY,
    secret varchar(255),
    scope varchar(4096),
    grant_types varchar(1024),
    redirect_uris varchar(4096),
    access_token_validity int,
    refresh_token_validity int,
    authorities varchar(4096),
    auto_approve_scopes varchar(4096),
    tenant_id varchar(255)
);

CREATE TABLE oauth_token (
    access_token varchar(1024) PRIMARY KEY,
    access_token_expiry timestamp NOT NULL,
    refresh_token varchar(1024),
    refresh_token_expiry timestamp,
    client_id varchar(255) NOT NULL,
    scope varchar(4096),
    grant_type varchar(255),
    person_id bigint
);
CREATE INDEX oauth_token_client_idx ON oauth_token (client_id);
CREATE INDEX oauth_token_person_idx ON oauth_token (person_id);

--changeset toro:entity_version
CREATE TABLE entity_status (
    id bigserial PRIMARY KEY,
    entity_type varchar(255) NOT NULL,
    status_name varchar(255) NOT NULL,
    sort_order int NOT NULL DEFAULT 0,
    default_status boolean NOT NULL DEFAULT FALSE,
    published_status boolean NOT NULL DEFAULT FALSE,
    archived_status boolean NOT NULL DEFAULT FALSE,
    icon_type varchar(255)
);

CREATE TABLE entity_version (
    id bigint PRIMARY KEY DEFAULT nextval('global_id_seq'),
    entity_id bigint NOT NULL,
    status_id bigint,
    author_id bigint,
    major_version int NOT NULL DEFAULT 0,
    minor_version int NOT NULL DEFAULT 0,
    draft_version int NOT NULL DEFAULT 0,
    version_type varchar(32),
    target_type varchar(32),
    change_message text,
    comment_for_reviewers text,
    decline_message text,
    release_date timestamp,
    expiration_date timestamp,
    create_date timestamp NOT NULL,
    modify_date timestamp,
    read_date timestamp
);
CREATE INDEX entity_version_entity_idx ON entity_version (entity_id);
CREATE INDEX entity_version_author_idx ON entity_version (author_id);

CREATE TABLE entity_version_archive_notice (
    version_id bigint PRIMARY KEY
);

CREATE TABLE entity_version_component (
    version_id bigint PRIMARY KEY,
    multi_wiki_version_id bigint NOT NULL
);
CREATE INDEX entity_version_component_wiki_idx ON entity_version_component (multi_wiki_version_id);

CREATE TABLE entity_version_drive_change (
    entity_id bigint NOT NULL,
    version_id bigint,
    drive_change_id varchar(255) NOT NULL
);
CREATE INDEX entity_version_drive_change_entity_idx ON entity_version_drive_change (entity_id);
CREATE INDEX entity_version_drive_change_version_idx ON entity_version_drive_change (version_id);

CREATE TABLE entity_version_review (
    version_id bigint NOT NULL,
    reviewer_id bigint NOT NULL,
    inviter_id bigint,
    review_status varchar(32) NOT NULL,
    review_order int NOT NULL DEFAULT 0,
    read_date timestamp,
    PRIMARY KEY (version_id, reviewer_id)
);
CREATE INDEX entity_version_review_reviewer_idx ON entity_version_review (reviewer_id);

--changeset toro:entity_more
CREATE TABLE entity_anchor (
    entity_id bigint NOT NULL,
    component varchar(64) NOT NULL,
    anchor varchar(1024) NOT NULL,
    PRIMARY KEY (entity_id, component, anchor)
);

CREATE TABLE entity_dynamic_attribute (
    entity_id bigint NOT NULL,
    attribute_id varchar(255) NOT NULL,
    position int NOT NULL DEFAULT 0,
    attribute_value text
);
CREATE INDEX entity_dynamic_attribute_entity_idx ON entity_dynamic_attribute (entity_id);

CREATE TABLE entity_member_invitation (
    entity_id bigint NOT NULL,
    person_id bigint NOT NULL,
    inviter_id bigint,
    invite_message text,
    create_date timestamp NOT NULL,
    PRIMARY KEY (entity_id, person_id)
);
CREATE INDEX entity_member_invitation_person_idx ON entity_member_invitation (person_id);

CREATE TABLE entity_recommendation (
    entity_id bigint NOT NULL,
    receiver_id bigint NOT NULL,
    recommender_id bigint,
    message text,
    create_date timestamp NOT NULL,
    PRIMARY KEY (entity_id, receiver_id)
);

--changeset toro:mybatis
-- the tables of the MyBatis mappers (UserGroupMapper, AdaAppConfigMapper, AccountLockMapper, TenantThemeMapper,
-- TenantInvitationMapper, TrackingSettingsMapper, ScimFieldMappingMapper)
CREATE TABLE user_group (
    id uuid PRIMARY KEY,
    name varchar(1024),
    tenant_id uuid,
    is_all_tenant_users_group boolean NOT NULL DEFAULT FALSE
);

CREATE TABLE user_group_member (
    user_group_id uuid NOT NULL,
    person_id bigint NOT NULL,
    PRIMARY KEY (user_group_id, person_id)
);

CREATE TABLE core_app_config (
    id uuid PRIMARY KEY,
    tenant_id uuid NOT NULL,
    app varchar(64) NOT NULL,
    app_color varchar(64),
    home_screen_app_color varchar(64),
    active boolean NOT NULL DEFAULT TRUE,
    icon_id varchar(255),
    icon_default_url varchar(1024),
    name varchar(255)
);

CREATE TABLE external_app_config (
    id uuid PRIMARY KEY,
    tenant_id uuid NOT NULL,
    name varchar(255),
    url varchar(4096),
    home_screen_app_color varchar(64),
    open_url_in varchar(32),
    active boolean NOT NULL DEFAULT TRUE,
    icon_id varchar(255),
    icon_default_url varchar(1024),
    clients varchar(1024)
);

CREATE TABLE app_home_screen_position (
    app_id uuid PRIMARY KEY,
    position int NOT NULL,
    tenant_id uuid NOT NULL
);

CREATE TABLE app_placement (
    app_id uuid NOT NULL,
    role varchar(255) NOT NULL,
    type varchar(64) NOT NULL,
    tenant_id uuid NOT NULL
);
CREATE INDEX app_placement_tenant_idx ON app_placement (tenant_id);

CREATE TABLE account_lock (
    person_id bigint PRIMARY KEY,
    locked_until timestamp NOT NULL
);

-- FailedLoginCountMapper
CREATE TABLE failed_login_count (
    person_id bigint PRIMARY KEY,
    counted_since timestamp NOT NULL,
    fail_count int NOT NULL
);

CREATE TABLE tenant_theme_attribute (
    tenant_id uuid NOT NULL,
    theme_attribute varchar(255) NOT NULL,
    theme_value text,
    PRIMARY KEY (tenant_id, theme_attribute)
);

CREATE TABLE tenant_invitation (
    tenant_id uuid PRIMARY KEY,
    invitation_code varchar(255) NOT NULL UNIQUE
);

CREATE TABLE tracking_settings (
    tenant_id uuid PRIMARY KEY,
    matomo_url varchar(1024),
    matomo_site_id varchar(255),
    matomo_auth_token varchar(1024),
    cookie_banner_enabled boolean NOT NULL DEFAULT FALSE
);

CREATE TABLE scim_field_mapping (
    tenant_id uuid NOT NULL,
    version int NOT NULL,
    mapping text NOT NULL,
    created_at timestamp NOT NULL,
    created_by bigint,
    PRIMARY KEY (tenant_id, version)
);

--changeset toro:entity_member_since
-- when a person got a role in an entity: the waiting list of an event moves up in this order
ALTER TABLE entity_member ADD COLUMN created_at timestamp NOT NULL DEFAULT now();

--changeset toro:default_theme
-- the default design: the host page (HtmlScaffoldServlet) and the theme CSS group (JucoThemeGroupProvider) need its id
INSERT INTO theme (name, default_theme) SELECT 'Default', TRUE WHERE NOT EXISTS (SELECT 1 FROM theme WHERE default_theme);
