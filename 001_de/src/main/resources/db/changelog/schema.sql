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
