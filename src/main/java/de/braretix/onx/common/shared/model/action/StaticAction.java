/*
 * A fixed set of named actions, each carrying an optional StaticComponentType and a flag that
 * marks it as a read action. The three shorter private constructors all delegate to the
 * two-argument one. They fill a missing component with null and a missing read flag with false, so
 * both fields are set exactly once for every constant. The Action methods return those two fields
 * and the constant's enum name.
 */
package de.braretix.onx.common.shared.model.action;

import de.braretix.onx.common.shared.model.component.StaticComponentType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public enum StaticAction implements Action {
  /**
   * Constants with no arguments use the no-argument constructor, so they have a null component
   * type and are not read actions.
   */
  PERSON_ADD_CONTACT,

  PERSON_REMOVE_CONTACT,

  PERSON_REMOVE_INVITATION,

  PERSON_EDIT,

  PERSON_EDIT_IMAGE,

  PERSON_DELETE,

  PERSON_BLOCK,

  PERSON_ACTIVATE,

  PROFILE_MODIFY_ACCOUNT_SETTINGS,

  PROFILE_GET_ALL_IDS,

  PROFILE_IMPORT,

  PROFILE_READ_ATTRIBUTES_CONFIG,

  PROFILE_EDIT_ATTRIBUTES_CONFIG,

  CHECK_IS_EMAIL_REGISTERED,

  /**
   * A single component argument selects the component-only constructor, which gives ALBUMS as the
   * component with readAction false.
   */
  ALBUM_CREATE(StaticComponentType.ALBUMS),

  /**
   * With both arguments set, this action is tied to ALBUMS: getComponentType returns ALBUMS and
   * isReadAction returns true.
   */
  ALBUM_READ(StaticComponentType.ALBUMS, true),

  ALBUM_UPDATE(StaticComponentType.ALBUMS),

  ALBUM_DELETE(StaticComponentType.ALBUMS),

  ALBUM_SHOW_ACTIONS(StaticComponentType.ALBUMS),

  WIKI_DELETE(StaticComponentType.WIKI_EDITOR),

  WIKI_READ_VERSIONS(StaticComponentType.WIKI_EDITOR),

  WIKI_READ_BACKUP(StaticComponentType.WIKI_EDITOR),

  @SuppressWarnings("deprecation")
  WIKI_READ_BACKUP_TEASER(StaticComponentType.WIKI_EDITOR),

  WIKI_READ(StaticComponentType.WIKI_EDITOR, true),

  WIKI_SAVE(StaticComponentType.WIKI_EDITOR),

  DOCUMENT_CREATE(StaticComponentType.DOCUMENT),

  DOCUMENT_READ(StaticComponentType.DOCUMENT, true),

  COMMENT_CREATE,

  COMMENT_EDIT,

  COMMENT_DELETE,

  /**
   * The boolean-only constructor yields a read action with no component type.
   */
  COMMENTS_READ(true),

  SURVEY_CREATE(StaticComponentType.SURVEY),

  SURVEY_DELETE(StaticComponentType.SURVEY),

  SURVEY_UPDATE(StaticComponentType.SURVEY),

  SURVEY_READ(StaticComponentType.SURVEY, true),

  SURVEY_PARTICIPATE(StaticComponentType.SURVEY),

  SURVEY_CHANGE_OWN_GIVEN_ANSWER(StaticComponentType.SURVEY),

  SURVEY_READ_RESULT(StaticComponentType.SURVEY),

  WORKSTREAM_READ(StaticComponentType.WORKSTREAM, true),

  WORKSTREAM_POST(StaticComponentType.WORKSTREAM),

  WORKSTREAM_DELETE(StaticComponentType.WORKSTREAM),

  WORKSTREAM_EDIT(StaticComponentType.WORKSTREAM),

  RAWEDITOR_READ(true),

  RAWEDITOR_WRITE,

  ADMIN_SYSTEM_ADMINISTRATION,

  ADMIN_MODIFY_DEFAULT_DESIGN,

  ADMIN_PERSON_DELETE_WITHOUT_PASSWORD,

  ADMIN_CSV_EXPORT,

  ADMIN_EXPORT_MEMBER_GROUPS,

  ADMIN_KAFKA_ADMIN,

  ADMIN_MANAGE_TENANTS,

  ADMIN_SEARCH_REINDEX,

  ADMIN_SEARCH_LTR_ADMIN,

  ADMIN_VISIBILITY_REINDEX,

  ADMIN_FLUSH_CACHE,

  ADMIN_RELOAD_CONFIG,

  ADMIN_IMPORT_EXTERNAL_PERSONS,

  ADMIN_MIGRATE_NOTIFICATIONS,

  MULTI_WIKI_READ(StaticComponentType.MULTI_WIKI, true),

  MULTI_WIKI_SAVE(StaticComponentType.MULTI_WIKI),

  MULTI_WIKI_READ_WITHOUT_ENTITY_CHECK,

  MULTI_WIKI_VIEW_AS_ROLE,

  ADMIN_SUPEROPERTY_SETTINGS_EDIT,

  @SuppressWarnings("deprecation")
  SEE_HIDDEN_ROLES(true),

  SEARCH_FILTER_BY_BLOCK_STATUS,

  SEARCH_USE_LTR,

  SUGGEST_USE_LTR,

  BECOME_USER;

  /**
   * Null for every constant declared without a component argument, so callers of getComponentType
   * must handle that case.
   */
  private final StaticComponentType _componentType;
  private final boolean _readAction;

  private StaticAction(@Nullable final StaticComponentType componentType, final boolean readAction) {
    _componentType = componentType;
    _readAction = readAction;
  }

  private StaticAction() {
    this(null, false);
  }

  private StaticAction(final boolean readAction) {
    this(null, readAction);
  }

  private StaticAction(@Nonnull final StaticComponentType componentType) {
    this(componentType, false);
  }

  @Override
  public StaticComponentType getComponentType() {
    return _componentType;
  }

  @Override
  public boolean isReadAction() {
    return _readAction;
  }

  @Override
  public String getName() {
    // Returns the enum constant name, so renaming a constant changes the value that other code
    // receives.
    return name();
  }
}
