/*
 * Holds one search document as a SolrJ bean: each annotated member is bound to the Solr field
 * named by the string constant it references, so the constant values are the index field names
 * that SolrJ's binder reads and writes. Plain names map one field to one member, while the five
 * members annotated with a wildcard name are maps that gather every dynamic field matching the
 * pattern. Accessors store and return references as given, except that the Date accessors pass
 * values through Dates.clone in both directions. The class is Serializable and has a toString that
 * reports many collections by size only.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Maps;

import de.braretix.onx.common.shared.util.Dates;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.solr.client.solrj.beans.Field;

/**
 * Field variables are annotated with the name of the corresponding Solr field.
 */
@SuppressWarnings("PMD.TooManyFields")
public class CommonSearchModel implements Serializable {

  //@formatter:off
  public static final String ID                                                     = "id";
  public static final String NAME                                                   = "name";
  /**
   * NAME_SUBSTRING, TAGS_FOR_FACET_SEARCH and TENANT_ID name index fields that no member of this
   * class is annotated with, so SolrJ neither fills them when reading a document into this bean
   * nor writes them from it; the same holds for ROLES_NOT_HIDDEN, CHAT_USER,
   * PROFILE_FACET_DYNAMIC_PREFIX, PATH, MY_CONTENT_PERSON_IDS and USER_CONTENT_PERSON_IDS below.
   */
  public static final String NAME_SUBSTRING                                         = "name_substring";
  public static final String TAGS                                                   = "tags";
  public static final String TAGS_FOR_FACET_SEARCH                                  = "tags_for_facet_search";
  public static final String TYPE                                                   = "type";
  public static final String VISIBLE_FOR_ROLES                                      = "visible_for_roles";
  public static final String TENANT_ID                                              = "tenant_id";
  public static final String VISIBLE_FOR_PERSONS                                    = "visible_for_persons";
  public static final String VISIBILITY_INCLUDED_ITEM_DEPENDANT_ROLES               = "visibility_included_item_dependant_roles";
  public static final String ENTITY_DYNAMIC_PREFIX                                  = "entity_dynamic_";
  public static final String ENTITY_FACET_DYNAMIC_PREFIX                            = "entity_facet_dynamic_";
  /**
   * A trailing * turns a prefix into a SolrJ dynamic-field pattern, and a map member annotated
   * with it receives every document field whose name matches, keyed by the full field name
   * including the prefix; for example a field entity_dynamic_color lands under the key
   * entity_dynamic_color, not color. The entity and entity-facet patterns do not overlap, because
   * entity_facet_dynamic_x does not start with entity_dynamic_.
   */
  public static final String ENTITY_DYNAMIC_WILDCARD                                = ENTITY_DYNAMIC_PREFIX+"*";
  public static final String ENTITY_FACET_DYNAMIC_WILDCARD                          = ENTITY_FACET_DYNAMIC_PREFIX+"*";
  public static final String MULTIWIKI_FOR_ROLE_PREFIX                              = "multiwiki_for_role_";
  public static final String MULTIWIKI_FOR_ROLE_WILDCARD                            = MULTIWIKI_FOR_ROLE_PREFIX+"*";
  //formatter/alignment:off
  public static final String   FILETYPE_ID                   = "file_type_id";
  public static final String   URL_LINKS                     = "url_links";
  public static final String   URL_LABELS                    = "url_labels";

  public static final String   FIRSTNAME                     = "firstname";
  public static final String   LASTNAME                      = "lastname";
  public static final String   NAME_SORT                     = "name_sort";
  public static final String   BIRTHDAY                      = "birthday";
  public static final String   ROLES                         = "roles";
  public static final String   ROLES_NOT_HIDDEN              = "roles_not_hidden";
  public static final String   BLOCKED                       = "blocked";
  public static final String   CHAT_USER                     = "chat_user";


  public static final String   PROFILE_DYNAMIC_PREFIX        = "profile_dynamic_";
  public static final String   PROFILE_FACET_DYNAMIC_PREFIX  = "profile_facet_dynamic_";
  /**
   * Fields starting with profile_facet_dynamic_ do not match this pattern, since the text after
   * profile_ differs, so they never land in the profile attribute map.
   */
  public static final String   PROFILE_DYNAMIC_WILDCARD      = PROFILE_DYNAMIC_PREFIX + "*";

  public static final String   DESCRIPTION                   = "description";
  public static final String   LOCATION                      = "location";
  public static final String   START_DATE                    = "start_date";
  public static final String   END_DATE                      = "end_date";
  public static final String   CONTENT                       = "content";
  public static final String   AUTHOR                        = "author";
  public static final String   COMMENTS                      = "comments";
  public static final String   PARENT_IDS                    = "parent_ids";
  public static final String   PARENT_NAME                   = "parent_name";
  public static final String   DIRECT_PARENT_IDS             = "direct_parent_ids";

  public static final String   PATH                          = "path";


  public static final String   MODIFY_DATE                   = "modify_date";
  public static final String   PUBLICATION_DATE              = "publication_date";
  public static final String   EXPIRATION_DATE               = "expiration_date";

  /**
   * Only the direct and inherit variants of member and admin ids, plus SUBSCRIBER_IDS, are bound
   * to members; MEMBER_IDS and ADMIN_IDS have no member here, and nothing in this class combines
   * the variants into them.
   */
  public static final String   MEMBER_IDS                    = "member_ids";
  public static final String   DIRECT_MEMBER_IDS             = "direct_member_ids";
  public static final String   INHERIT_MEMBER_IDS            = "inherit_member_ids";
  public static final String   ADMIN_IDS                     = "admin_ids";
  public static final String   DIRECT_ADMIN_IDS              = "direct_admin_ids";
  public static final String   INHERIT_ADMIN_IDS             = "inherit_admin_ids";
  public static final String   SUBSCRIBER_IDS                = "subscriber_ids";
  public static final String   MY_CONTENT_PERSON_IDS         = "my_content_person_ids";
  public static final String   USER_CONTENT_PERSON_IDS       = "user_content_person_ids";

  public static final String   ENTITY_FACET_STATUS           = "entity_facet_status";
  public static final String   ENTITY_FACET_ASSIGNEE         = "entity_facet_assignee";

  public static final String   PARTICIPANTS                  = "participants";

  public static final String CHAT_TYPE = "chat_type";

  /**
   * The pattern drive_* also matches the names of DRIVE_DOCUMENT_TYPE, DRIVE_FILE_SIZE and
   * DRIVE_FILE_TYPE, so when a document is read those values can appear as entries of the
   * drive-specific map in addition to the dedicated size and type members.
   */
  public static final String DRIVE_SPECIFIC_FIELDS_WILDCARD = "drive_*";

  public static final String DRIVE_DOCUMENT_TYPE = "drive_document_type";

  public static final String DRIVE_FILE_SIZE = "drive_file_size";

  public static final String DRIVE_FILE_TYPE = "drive_file_type";

  //@formatter:on

  private static final long serialVersionUID = 4;

  /**
   * Multiwiki-Roles for the whole Wiki-ID-Hierarchy
   */
  @Field(MULTIWIKI_FOR_ROLE_WILDCARD)
  private Map<String, Collection<String>> _multiwikiForRole = Maps.newHashMap();

  /**
   * _parentIds is a List while _directParentIds is only an Iterable, which is why toString reports
   * the former by its size but prints the latter in full.
   */
  @Field(PARENT_IDS)
  private List<String> _parentIds;

  @Field(PARENT_NAME)
  private String _parentName;

  @Field(DIRECT_PARENT_IDS)
  private Iterable<String> _directParentIds;

  @Field(DIRECT_MEMBER_IDS)
  private List<String> _directMemberIds;

  @Field(INHERIT_MEMBER_IDS)
  private List<String> _inheritMemberIds;

  @Field(DIRECT_ADMIN_IDS)
  private List<String> _directAdminIds;

  @Field(INHERIT_ADMIN_IDS)
  private List<String> _inheritAdminIds;

  @Field(SUBSCRIBER_IDS)
  private List<String> _subscriberIds;

  @Field(MODIFY_DATE)
  private Date _modifyDate;

  /**
   * the field is null by default
   */
  @Field(PUBLICATION_DATE)
  private Date _publicationDate;

  @Field(EXPIRATION_DATE)
  private Date _expirationDate;

  @Field(DESCRIPTION)
  private String _description;

  @Field(START_DATE)
  private Date _startDate;

  @Field(END_DATE)
  private Date _endDate;

  @Field(LOCATION)
  private String _location;

  @Field(CONTENT)
  private List<String> _content;

  @Field(AUTHOR)
  private String _author;

  @Field(COMMENTS)
  private List<String> _comments;

  @Field(ID)
  private String _id;

  @Field(NAME)
  private String _name;

  @Field(TAGS)
  private Iterable<String> _tags;

  @Field(TYPE)
  private String _type;

  @Field(VISIBLE_FOR_ROLES)
  private List<String> _visibleForRoles;

  @Field(VISIBLE_FOR_PERSONS)
  private List<Long> _visibleForPersons;

  @Field(VISIBILITY_INCLUDED_ITEM_DEPENDANT_ROLES)
  private List<String> _visibilityIncludedItemDependantRoles;

  //formatter/alignment:off
  @Field(PROFILE_DYNAMIC_WILDCARD)
  private Map<String, Collection<String>>        _dynamicProfileAttributes       = Maps.newHashMap();
  /**
   * A field is routed to one of these two entity maps by its prefix alone:
   * entity_facet_dynamic_size goes only to _dynamicEntityAttributeFacets, and entity_dynamic_size
   * only to _dynamicEntityAttributes.
   */
  @Field(ENTITY_DYNAMIC_WILDCARD)
  private Map<String, Collection<String>>        _dynamicEntityAttributes        = Maps.newHashMap();
  @Field(ENTITY_FACET_DYNAMIC_WILDCARD)
  private Map<String, Collection<String>>        _dynamicEntityAttributeFacets   = Maps.newHashMap();
  //formatter/alignment:on
  @Field(ENTITY_FACET_STATUS)
  private Long _entityFacetStatus;

  @Field(ENTITY_FACET_ASSIGNEE)
  private Long _entityFacetAssignee;

  @Field(PARTICIPANTS)
  private List<String> _participants;

  @Field(FILETYPE_ID)
  private Long _fileTypeId;

  @Field(FIRSTNAME)
  private String _firstName;

  @Field(LASTNAME)
  private String _lastName;

  @Field(NAME_SORT)
  private String _nameSort;

  @Field(BIRTHDAY)
  private Date _birthday;

  @Field(BLOCKED)
  private Boolean _blocked;

  @Field(ROLES)
  private Iterable<String> _roles;

  @Field(URL_LINKS)
  private Iterable<String> _urlLinks;

  @Field(URL_LABELS)
  private Iterable<String> _urlLabels;

  @Field(CHAT_TYPE)
  private String _chatType;

  @Field(DRIVE_SPECIFIC_FIELDS_WILDCARD)
  private Map<String, Collection<String>> _driveSpecificFields;

  /**
   * A primitive long, so a size that was never set reads as 0 rather than null, and toString
   * always prints a number for it.
   */
  @Field(DRIVE_FILE_SIZE)
  private long _driveFileSize;

  @Field(DRIVE_FILE_TYPE)
  private String _driveFileType;

  public CommonSearchModel() {
    // empty default constructor for SolrJ
  }

  @Nonnull
  public Map<String, Collection<String>> getMultiwikiForRole() {
    return _multiwikiForRole;
  }

  /**
   * The argument is stored as given, with no null check and no copy, so later changes to the
   * caller's map show through the getter; its keys are full field names beginning with
   * multiwiki_for_role_.
   */
  public void setMultiwikiForRole(@Nonnull final Map<String, Collection<String>> multiwikiForRole) {
    _multiwikiForRole = multiwikiForRole;
  }

  public List<String> getVisibilityIncludedItemDependantRoles() {
    return _visibilityIncludedItemDependantRoles;
  }

  public void setVisibilityIncludedItemDependantRoles(final List<String> visibilityIncludeItemDependantRoles) {
    _visibilityIncludedItemDependantRoles = visibilityIncludeItemDependantRoles;
  }

  /**
   * Returns the stored list itself, so a caller that modifies it changes this bean; every List,
   * Iterable and Map getter in the class behaves the same way.
   */
  public List<String> getParentIds() {
    return _parentIds;
  }

  public void setParentIds(final List<String> parentIds) {
    _parentIds = parentIds;
  }

  public Iterable<String> getDirectParentIds() {
    return _directParentIds;
  }

  public void setDirectParentIds(final Iterable<String> directParentIds) {
    _directParentIds = directParentIds;
  }

  /**
   * Unlike the collection accessors, all six Date members (modify, publication, expiration, start,
   * end and birthday) are read and written only through Dates.clone, in both the getter and the
   * setter.
   */
  public Date getModifyDate() {
    return Dates.clone(_modifyDate);
  }

  public void setModifyDate(final Date modifyDate) {
    _modifyDate = Dates.clone(modifyDate);
  }

  @CheckForNull
  public Date getPublicationDate() {
    return Dates.clone(_publicationDate);
  }

  public void setPublicationDate(@Nullable final Date publicationDate) {
    _publicationDate = Dates.clone(publicationDate);
  }

  @CheckForNull
  public Date getExpirationDate() {
    return Dates.clone(_expirationDate);
  }

  public void setExpirationDate(@Nullable final Date expirationDate) {
    _expirationDate = Dates.clone(expirationDate);
  }

  public String getDescription() {
    return _description;
  }

  public void setDescription(final String description) {
    _description = description;
  }

  public Date getStartDate() {
    return Dates.clone(_startDate);
  }

  public void setStartDate(final Date startDate) {
    _startDate = Dates.clone(startDate);
  }

  public Date getEndDate() {
    return Dates.clone(_endDate);
  }

  public void setEndDate(final Date endDate) {
    _endDate = Dates.clone(endDate);
  }

  public String getLocation() {
    return _location;
  }

  public void setLocation(final String location) {
    _location = location;
  }

  public List<String> getContent() {
    return _content;
  }

  /**
   * Rebuilt on each call by joining the values with a newline between them: ["intro", "body"]
   * gives intro\nbody, and an empty list gives an empty string. A null list yields null, and a
   * null element inside the list makes Guava's Joiner throw a NullPointerException.
   */
  public String getContentConcatenated() {
    return _content != null ? Joiner.on("\n").join(_content) : null;
  }

  public void setContent(final List<String> content) {
    _content = content;
  }

  public String getAuthor() {
    return _author;
  }

  public void setAuthor(final String author) {
    _author = author;
  }

  public List<String> getComments() {
    return _comments;
  }

  public void setComments(final List<String> comments) {
    _comments = comments;
  }

  public String getId() {
    return _id;
  }

  public void setId(final String id) {
    _id = id;
  }

  public String getName() {
    return _name;
  }

  public void setName(final String name) {
    _name = name;
  }

  public Iterable<String> getTags() {
    return _tags;
  }

  public void setTags(final Iterable<String> tags) {
    _tags = tags;
  }

  public String getType() {
    return _type;
  }

  public void setType(final String type) {
    _type = type;
  }

  public List<String> getVisibleForRoles() {
    return _visibleForRoles;
  }

  public void setVisibleForRoles(final List<String> visibleForRoles) {
    _visibleForRoles = visibleForRoles;
  }

  public List<Long> getVisibleForPersons() {
    return _visibleForPersons;
  }

  public void setVisibleForPersons(final List<Long> visibleForPersons) {
    _visibleForPersons = visibleForPersons;
  }

  public Long getFileTypeId() {
    return _fileTypeId;
  }

  public void setFileTypeId(final Long fileTypeId) {
    _fileTypeId = fileTypeId;
  }

  public String getFirstName() {
    return _firstName;
  }

  public void setFirstName(final String firstName) {
    _firstName = firstName;
  }

  public String getLastName() {
    return _lastName;
  }

  public void setLastName(final String lastName) {
    _lastName = lastName;
  }

  public Date getBirthday() {
    return Dates.clone(_birthday);
  }

  public void setBirthday(final Date birthday) {
    _birthday = Dates.clone(birthday);
  }

  /**
   * This is a three-state flag: null means the value was never set or not present in the document,
   * which is distinct from false.
   */
  @CheckForNull
  public Boolean isBlocked() {
    return _blocked;
  }

  public void setBlocked(@Nullable final Boolean blocked) {
    _blocked = blocked;
  }

  public String getNameSort() {
    return _nameSort;
  }

  public void setNameSort(final String nameSort) {
    _nameSort = nameSort;
  }

  @Nonnull
  public Map<String, Collection<String>> getDynamicProfileAttributes() {
    return _dynamicProfileAttributes;
  }

  /**
   * Stored without a null check or copy despite the annotation; its keys are full Solr field names
   * that begin with profile_dynamic_.
   */
  public void setDynamicProfileAttributes(@Nonnull final Map<String, Collection<String>> dynamicProfileAttributes) {
    _dynamicProfileAttributes = dynamicProfileAttributes;
  }

  @Nonnull
  public Map<String, Collection<String>> getDynamicEntityAttributes() {
    return _dynamicEntityAttributes;
  }

  public void setDynamicEntityAttributes(@Nonnull final Map<String, Collection<String>> dynamicEntityAttributes) {
    _dynamicEntityAttributes = dynamicEntityAttributes;
  }

  @Nonnull
  public Map<String, Collection<String>> getDynamicEntityAttributeFacets() {
    // Returns an empty map when the facets were never set or SolrJ found no matching fields.
    return _dynamicEntityAttributeFacets;
  }

  public void setDynamicEntityAttributeFacets(
      @Nonnull final Map<String, Collection<String>> dynamicEntityAttributeFacets) {
    _dynamicEntityAttributeFacets = dynamicEntityAttributeFacets;
  }

  @CheckForNull
  public Long getEntityFacetStatus() {
    return _entityFacetStatus;
  }

  public void setEntityFacetStatus(@Nullable final Long entityFacetStatus) {
    _entityFacetStatus = entityFacetStatus;
  }

  @CheckForNull
  public Long getEntityFacetAssignee() {
    return _entityFacetAssignee;
  }

  public void setEntityFacetAssignee(@Nullable final Long entityFacetAssignee) {
    _entityFacetAssignee = entityFacetAssignee;
  }

  @CheckForNull
  public List<String> getParticipants() {
    return _participants;
  }

  public void setParticipants(@Nullable final List<String> participants) {
    _participants = participants;
  }

  public Iterable<String> getRoles() {
    return _roles;
  }

  public void setRoles(final Iterable<String> roles) {
    _roles = roles;
  }

  /**
   * The member, admin and subscriber setters each replace one list independently, and no method
   * keeps the direct and inherited lists consistent with each other.
   */
  public void setSubscriberIds(final List<String> subscriberIds) {
    _subscriberIds = subscriberIds;
  }

  public void setDirectAdminIds(final List<String> directAdminIds) {
    _directAdminIds = directAdminIds;
  }

  public void setInheritAdminIds(final List<String> inheritAdminIds) {
    _inheritAdminIds = inheritAdminIds;
  }

  public void setInheritMemberIds(final List<String> inheritMemberIds) {
    _inheritMemberIds = inheritMemberIds;

  }

  public void setDirectMemberIds(final List<String> directMemberIds) {
    _directMemberIds = directMemberIds;
  }

  public List<String> getInheritAdminIds() {
    return _inheritAdminIds;
  }

  public List<String> getDirectAdminIds() {
    return _directAdminIds;
  }

  public List<String> getInheritMemberIds() {
    return _inheritMemberIds;
  }

  public List<String> getSubscriberIds() {
    return _subscriberIds;
  }

  public List<String> getDirectMemberIds() {
    return _directMemberIds;
  }

  @CheckForNull
  public Iterable<String> getUrlLinks() {
    return _urlLinks;
  }

  public void setUrlLinks(@Nullable final Iterable<String> urlLinks) {
    _urlLinks = urlLinks;
  }

  @CheckForNull
  public Iterable<String> getUrlLabels() {
    return _urlLabels;
  }

  public void setUrlLabels(@Nullable final Iterable<String> urlLabels) {
    _urlLabels = urlLabels;
  }

  @CheckForNull
  public String getChatType() {
    return _chatType;
  }

  public void setChatType(@Nullable String chatType) {
    _chatType = chatType;
  }

  /**
   * May return null, because the backing map has no initializer.
   */
  @CheckForNull
  public Map<String, Collection<String>> getDriveSpecificFields() {
    return _driveSpecificFields;
  }

  public void setDriveSpecificFields(
      @Nullable Map<String, Collection<String>> driveSpecificFields) {
    _driveSpecificFields = driveSpecificFields;
  }

  public long getDriveFileSize() {
    return _driveFileSize;
  }

  public void setDriveFileSize(
      long driveFileSize) {
    _driveFileSize = driveFileSize;
  }

  @CheckForNull
  public String getParentName() {
    return _parentName;
  }

  public void setParentName(String parentName) {
    _parentName = parentName;
  }

  //@formatter:off
  @Override
  public String toString() {
    // Reports the id lists, comments, participants, visibility lists and the profile and entity
    // attribute maps by element count only; for example, three parent ids print as parentIds=3.
    // Content, tags, roles, URLs, direct parent ids, dates and the drive-specific map are printed
    // in full through their own toString. A null collection prints as null instead of throwing.
    return MoreObjects.toStringHelper(this)
        .add("parentIds", _parentIds == null ? null : _parentIds.size())
        .add("directParentIds", _directParentIds)
        .add("directMemberIds", _directMemberIds == null ? null : _directMemberIds.size())
        .add("inheritMemberIds", _inheritMemberIds == null ? null : _inheritMemberIds.size())
        .add("directAdminIds", _directAdminIds == null ? null : _directAdminIds.size())
        .add("inheritAdminIds", _inheritAdminIds == null ? null : _inheritAdminIds.size())
        .add("subscriberIds", _subscriberIds == null ? null : _subscriberIds.size())
        .add("modifyDate", _modifyDate)
        .add("publicationDate", _publicationDate)
        .add("expirationDate", _expirationDate)
        .add("description", _description)
        .add("startDate", _startDate)
        .add("endDate", _endDate)
        .add("location", _location)
        .add("content", _content)
        .add("author", _author)
        .add("comments", _comments == null ? null : _comments.size())
        .add("id", _id)
        .add("name", _name)
        .add("tags", _tags)
        .add("type", _type)
        .add("visibleForRoles", _visibleForRoles == null ? null : _visibleForRoles.size())
        .add("visibleForPersons", _visibleForPersons == null ? null : _visibleForPersons.size())
        .add("visibilityIncludedItemDependantRoles", _visibilityIncludedItemDependantRoles == null ? null : _visibilityIncludedItemDependantRoles.size())
        .add("dynamicProfileAttributes", _dynamicProfileAttributes == null ? null : _dynamicProfileAttributes.size())
        .add("dynamicEntityAttributes", _dynamicEntityAttributes == null ? null : _dynamicEntityAttributes.size())
        .add("dynamicEntityAttributeFacets", _dynamicEntityAttributeFacets == null ? null : _dynamicEntityAttributeFacets.size())
        .add("entityFacetStatus", _entityFacetStatus)
        .add("entityFacetAssignee", _entityFacetAssignee)
        .add("participants", _participants == null ? null : _participants.size())
        .add("fileTypeId", _fileTypeId)
        .add("firstName", _firstName)
        .add("lastName", _lastName)
        .add("nameSort", _nameSort)
        .add("birthday", _birthday)
        .add("blocked", _blocked)
        .add("roles", _roles)
        .add("urlLinks", _urlLinks)
        .add("urlLabels", _urlLabels)
        .add("driveSpecificField", _driveSpecificFields)
        .add("driveFileSize", _driveFileSize)
        .toString();
  }
  //@formatter:on
}
