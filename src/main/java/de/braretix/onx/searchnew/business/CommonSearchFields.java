/*
 * Lists the fixed search fields and gives each an index field name, a flag saying whether it is a
 * query field, and a boost factor, all through the SearchField getters. Each constant overrides
 * accept to call exactly one SearchFieldVisitor method, so callers branch on the field by passing
 * a visitor rather than by switching on the constant. Most constants hand themselves to their
 * visit method. CHAT_USER, PATH, URL_LINKS, URL_LABELS, COMMENTS and every constant from
 * VISIBLE_FOR_PERSONS on call a no-argument method instead, so the visitor has to know which
 * constant that method stands for.
 */
package de.braretix.onx.searchnew.business;

import javax.annotation.Nonnull;

/**
 * enum containing common known search fields
 */
public enum CommonSearchFields implements SearchField {
    /**
     * Built with the one-argument constructor, so it is not a query field and its boost is 1, like
     * every constant that passes only a name.
     */
    ID("id") {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitId(this);
        }
    },

    TYPE("type") {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitType(this);
        }
    },

    JUST_APP_ID("just_app_id") {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitJustAppId(this);
        }
    },

    /**
     * A query field with boost 10, the highest value in this enum, shared only with
     * NAME_SUBSTRING; the other query fields run from TAGS at 9 down to URL_LINKS at 4.
     */
    NAME("name", true, 10f) {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitName(this);
        }
    },

    NAME_SUBSTRING("name_substring", true, 10f) {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitNameSubstring(this);
        }
    },

    /**
     * Unlike NAME and NAME_SUBSTRING, this field is not a query field and keeps the default boost
     * of 1.
     */
    NAME_SORT("name_sort") {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitNameSort(this);
        }
    },

    TAGS("tags", true, 9f) {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitTags(this);
        }
    },

    DESCRIPTION("description", true, 8f) {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitDescription(this);
        }
    },

    LOCATION("location", true, 7f) {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitLocation(this);
        }
    },

    START_DATE("start_date") {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitStartDate(this);
        }
    },

    END_DATE("end_date") {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitEndDate(this);
        }
    },

    CONTENT("content", true, 7f) {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitContent(this);
        }
    },

    AUTHOR("author", true, 5f) {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitAuthor(this);
        }
    },

    FIRSTNAME("firstname") {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitFirstname(this);
        }
    },

    LASTNAME("lastname") {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitLastname(this);
        }
    },

    BIRTHDAY("birthday") {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitBirthday(this);
        }
    },

    BLOCKED("blocked") {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitBlocked(this);
        }
    },

    /**
     * Calls visitChatUser with no argument, so the visitor does not receive this constant;
     * DefaultHandlerSearchFieldVisitor supplies CHAT_USER itself to keep the two in step.
     */
    CHAT_USER("chat_user") {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitChatUser();
        }
    },

    PARENT_IDS("parent_ids") {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitParentIds(this);
        }
    },

    DIRECT_PARENT_IDS("direct_parent_ids") {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitDirectParentIds(this);
        }
    },

    /**
     * A query field with boost 6 that dispatches without passing itself, so visitor
     * implementations must map visitPath back to PATH on their own.
     */
    PATH("path", true, 6f) {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitPath();
        }
    },

    VISIBILITY_INCLUDED_ITEM_DEPENDANT_ROLES("visibility_included_item_dependant_roles") {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitVisibiltyIncludedItemDependantRoles(this);
        }
    },

    URL_LINKS("url_links", true, 4f) {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitUrlLinks();
        }
    },

    URL_LABELS("url_labels", true, 6f) {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitUrlLabels();
        }
    },

    /**
     * Dispatches to visitComment, singular, while the field name is the plural "comments".
     */
    COMMENTS("comments", true, 5f) {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitComment();
        }
    },

    /**
     * From here to the end of the enum, every constant uses a no-argument visit method and the
     * one-argument constructor.
     */
    VISIBLE_FOR_PERSONS("visible_for_persons") {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitVisibleForPersons();
        }
    },

    DIRECT_MEMBER_IDS("direct_member_ids") {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitDirectMemberIds();
        }
    },

    INHERIT_MEMBER_IDS("inherit_member_ids") {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitInheritMemberIds();
        }
    },

    DIRECT_ADMIN_IDS("direct_admin_ids") {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitDirectAdminIds();
        }
    },

    INHERIT_ADMIN_IDS("inherit_admin_ids") {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitInheritAdminIds();
        }
    },

    EXPIRATION_DATE("expiration_date") {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitExpirationDate();
        }
    },

    SUBSCRIBER_IDS("subscriber_ids") {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitSubscriberIds();
        }
    },

    VISIBLE_FOR_ROLES("visible_for_roles") {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitVisibleForRoles();
        }
    },

    TENANT_ID("tenant_id") {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitTenantId();
        }
    },

    PUBLICATION_DATE("publication_date") {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitPublicationDate();
        }
    },

    MODIFY_DATE("modify_date") {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitModifyDate();
        }
    },

    ENTITY_FACET_ASSIGNEE("entity_facet_assignee") {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitEntityFacetAssignee();
        }
    },

    ENTITY_FACET_STATUS("entity_facet_status") {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitEntityFacetStatus();
        }
    },

    /**
     * The field name is "file_type_id", with an underscore the constant name lacks, so any lookup
     * by field string must use the string and not name().
     */
    FILETYPE_ID("file_type_id") {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitFileTypeId();
        }
    },

    ROLES("roles") {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitRoles();
        }
    },

    ROLES_NOT_HIDDEN("roles_not_hidden") {
        @Override
        public <T> T accept(final SearchFieldVisitor<T> v) {
            return v.visitRolesNotHidden();
        }
    };


    /**
     * Stores the three values returned by the getters. Only constants that are query fields call
     * this directly; everything else goes through the one-argument form.
     */
    CommonSearchFields(@Nonnull final String fieldName, final boolean isQueryField, @Nonnull final Float boostFactor) {
        _fieldName = fieldName;
        _boostFactor = boostFactor;
        _queryField = isQueryField;
    }

    /**
     * Delegates with isQueryField false and boost 1f. For example, TYPE gives getFieldName "type",
     * isQueryField false and getBoostFactor 1.0.
     */
    CommonSearchFields(@Nonnull final String fieldName) {
        this(fieldName, false, 1f);
    }

    /**
     * Index field name. It can differ from the constant name, as FILETYPE_ID shows.
     */
    private final String _fieldName;

    private final boolean _queryField;

    /**
     * Held as a boxed Float. Both constructors always store a value, so no constant returns null
     * here.
     */
    private final Float _boostFactor;

    /**
     * Returns the string given at construction, not the enum's name(); for NAME_SORT this is
     * "name_sort".
     */
    @Override
    public String getFieldName() {
        return _fieldName;
    }

    @Override
    public boolean isQueryField() {
        return _queryField;
    }

    /**
     * Values range from 10 for NAME down to 1 for every field built with the one-argument
     * constructor.
     */
    @Override
    public Float getBoostFactor() {
        return _boostFactor;
    }

}
