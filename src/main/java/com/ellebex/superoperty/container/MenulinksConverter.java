/*
 * Parses a JSON array into an immutable list of menu link definitions and writes such a list back
 * to JSON. convertToObject reads the tree, then toLink builds one definition per element: level
 * and roles first, then the "type" field picks the concrete class and the fields it needs, while
 * required and entityType reject missing or unknown values. Every parse problem surfaces as
 * IllegalArgumentException, the kind Property handles. toJson goes the other way by instanceof
 * checks on the definition class.
 */
package com.ellebex.superoperty.container;

import com.ellebex.superoperty.converter.Converter;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.menu.server.model.AllEntitiesMenuLinkDefinition;
import de.braretix.onx.menu.server.model.CustomMenuLinkDefinition;
import de.braretix.onx.menu.server.model.MenuLinkDefinition;
import de.braretix.onx.menu.server.model.MyContentsMenuLinkDefinition;
import de.braretix.onx.menu.server.model.MySubscribedPagesMenuLinkDefinition;
import de.braretix.onx.menu.server.model.StaticMenuLinkDefinition;
import de.braretix.onx.menu.shared.model.ExpandStatus;
import de.braretix.onx.menu.shared.model.MenuLinkLevel;
import de.braretix.onx.menu.shared.model.StaticMenuLink;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The menu links ({@link MenuLinkDefinition}s) as a JSON array, e.g.
 * <pre>
 * [{"type":"CUSTOM","level":0,"expandStatus":"ALWAYS_EXPANDED","roles":["LOGGED_IN"],"icon":"LINK",
 *   "url":"#/people/users","translations":{"de":"Nutzer","en":"Users"}},
 *  {"type":"STATIC","staticMenuLink":"STARTPAGE","roles":["LOGGED_IN"]},
 *  {"type":"MY_CONTENTS","entityType":"GROUP","roles":["LOGGED_IN"]},
 *  {"type":"ALL_ENTITIES","entityType":"NETWORK","roles":["LOGGED_IN"]},
 *  {"type":"MY_SUBSCRIBED_PAGES","rootEntityType":"PAGE","icon":"BOOKMARK","roles":["LOGGED_IN"]}]
 * </pre>
 * "level" (default 0) and "expandStatus" (default DEFAULT) are optional.
 */
public class MenulinksConverter implements Converter {

    /**
     * Shared by all calls; it is only used to read trees and create nodes and is never
     * reconfigured.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final String TYPE = "type";
    private static final String LEVEL = "level";
    private static final String EXPAND_STATUS = "expandStatus";
    private static final String ROLES = "roles";

    @Override
    @Nonnull
    public Object convertToObject(@Nullable final String value) {
        // Blank text, like null, means no links rather than an error.
        if (value == null || value.trim().isEmpty()) {
            return ImmutableList.of();
        }
        final JsonNode root;
        try {
            root = MAPPER.readTree(value);
        } catch (final JsonProcessingException e) {
            // getOriginalMessage gives Jackson's message without its location suffix.
            throw new IllegalArgumentException("Menu links are no valid JSON: " + e.getOriginalMessage(), e);
        }
        // An object or scalar at the top is rejected; an empty array gives an empty list.
        if (!root.isArray()) {
            throw new IllegalArgumentException("Menu links must be a JSON array.");
        }
        final ImmutableList.Builder<MenuLinkDefinition> links = ImmutableList.builder();
        // Elements become links in order, and the first bad element fails the whole list.
        for (final JsonNode node : root) {
            links.add(toLink(node));
        }
        return links.build();
    }

    @Nonnull
    private static MenuLinkDefinition toLink(final JsonNode node) {
        // path() gives a missing node for an absent field, so the defaults apply: no level reads
        // as 0 and no expandStatus as DEFAULT. An unknown status name makes valueOf throw
        // IllegalArgumentException.
        final MenuLinkLevel level = new MenuLinkLevel(node.path(LEVEL).asInt(0),
                ExpandStatus.valueOf(node.path(EXPAND_STATUS).asText(ExpandStatus.DEFAULT.name())));
        final ImmutableSet.Builder<String> roles = ImmutableSet.builder();
        // A missing roles field iterates nothing and leaves an empty set; a role listed twice is
        // kept once.
        node.path(ROLES).forEach(role -> roles.add(role.asText()));
        // Read after level and roles, so an element with a bad expandStatus fails before its type
        // is looked at.
        final String type = required(node, TYPE);
        switch (type) {
        case "CUSTOM":
            final ImmutableMap.Builder<String, String> translations = ImmutableMap.builder();
            // Each field of translations becomes a language-to-text entry; a missing translations
            // object gives an empty map.
            final Iterator<Map.Entry<String, JsonNode>> fields = node.path("translations").fields();
            while (fields.hasNext()) {
                final Map.Entry<String, JsonNode> field = fields.next();
                translations.put(field.getKey(), field.getValue().asText());
            }
            // IconType.valueOf needs the exact constant name, such as "LINK"; an unknown name
            // throws IllegalArgumentException.
            return new CustomMenuLinkDefinition(level, roles.build(), IconType.valueOf(required(node, "icon")),
                    required(node, "url"), translations.build());
        case "STATIC":
            return new StaticMenuLinkDefinition(level, roles.build(),
                    StaticMenuLink.valueOf(required(node, "staticMenuLink")));
        case "MY_CONTENTS":
            return new MyContentsMenuLinkDefinition(level, roles.build(), entityType(node, "entityType"));
        case "ALL_ENTITIES":
            return new AllEntitiesMenuLinkDefinition(level, roles.build(), entityType(node, "entityType"));
        case "MY_SUBSCRIBED_PAGES":
            return new MySubscribedPagesMenuLinkDefinition(level, roles.build(), entityType(node, "rootEntityType"),
                    IconType.valueOf(required(node, "icon")));
        default:
            // Type names are case-sensitive, so "custom" ends here.
            throw new IllegalArgumentException("Unknown menu link type " + type);
        }
    }

    @Nonnull
    private static String required(final JsonNode node, final String field) {
        // get, not path, so an absent field gives null; an explicit JSON null is refused too, and
        // other values such as numbers are taken as their text.
        final JsonNode value = node.get(field);
        if (value == null || value.isNull()) {
            throw new IllegalArgumentException("Menu link without " + field + ": " + node);
        }
        return value.asText();
    }

    @Nonnull
    private static EntityType entityType(final JsonNode node, final String field) {
        // A null result becomes an IllegalArgumentException, the same failure kind as the other
        // checks.
        final EntityType entityType = EntityType.getEntityTypeByName(required(node, field));
        if (entityType == null) {
            throw new IllegalArgumentException("Unknown entity type in menu link " + node);
        }
        return entityType;
    }

    @Override
    @Nonnull
    public String convertFromObject(@Nullable final Object value) {
        // Anything that is not a List, null included, is written as an empty array.
        return value instanceof List ? convertFromObject((List<?>) value) : "[]";
    }

    /**
     * The JSON array of the links.
     */
    @Nonnull
    public static String convertFromObject(final List<?> links) {
        final ArrayNode array = MAPPER.createArrayNode();
        for (final Object link : links) {
            // Each element is cast to MenuLinkDefinition, so a list of other objects throws
            // ClassCastException.
            array.add(toJson((MenuLinkDefinition) link));
        }
        return array.toString();
    }

    @Nonnull
    private static ObjectNode toJson(final MenuLinkDefinition link) {
        final ObjectNode node = MAPPER.createObjectNode();
        final MenuLinkLevel level = link.getLinkLevel();
        // Level and expandStatus are written only when the link has a level; such a link reads
        // back with level 0 and DEFAULT.
        if (level != null) {
            node.put(LEVEL, level.getLevel());
            node.put(EXPAND_STATUS, level.getExpandStatus().name());
        }
        final ArrayNode roles = node.putArray(ROLES);
        // Roles are written before the type, so the field order differs from the class example;
        // JSON readers ignore field order.
        link.getRoles().forEach(roles::add);
        if (link instanceof CustomMenuLinkDefinition) {
            final CustomMenuLinkDefinition custom = (CustomMenuLinkDefinition) link;
            // Each put returns the node, which lets the calls chain.
            node.put(TYPE, "CUSTOM").put("icon", custom.getIcon().name()).put("url", custom.getUrl());
            final ObjectNode translations = node.putObject("translations");
            custom.getTranslations().forEach(translations::put);
        } else if (link instanceof StaticMenuLinkDefinition) {
            node.put(TYPE, "STATIC").put("staticMenuLink", ((StaticMenuLinkDefinition) link).getStaticMenuLink().name());
        } else if (link instanceof MyContentsMenuLinkDefinition) {
            node.put(TYPE, "MY_CONTENTS").put("entityType", ((MyContentsMenuLinkDefinition) link).getEntityType().getName());
        } else if (link instanceof AllEntitiesMenuLinkDefinition) {
            node.put(TYPE, "ALL_ENTITIES").put("entityType", ((AllEntitiesMenuLinkDefinition) link).getEntityType().getName());
        } else if (link instanceof MySubscribedPagesMenuLinkDefinition) {
            final MySubscribedPagesMenuLinkDefinition pages = (MySubscribedPagesMenuLinkDefinition) link;
            node.put(TYPE, "MY_SUBSCRIBED_PAGES").put("rootEntityType", pages.getRootEntityType().getName())
                    .put("icon", pages.getIcon().name());
        }
        // A definition of none of the five classes gets no type field, so reading it back fails in
        // required.
        return node;
    }
}
