/*
 * Turns a component type into its CSS class text by dispatching through the visitor callbacks of a
 * single shared enum instance. Most kinds map to fixed strings, and several kinds share one class.
 * Child entities also get a second class derived from the name of their entity type.
 */
package de.braretix.onx.common.shared.model.component;

import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

public enum CssClassComponentTypeVisitor implements ComponentTypeVisitor<String> {
  INSTANCE;

  /**
   * Shared by the random members and admin list callbacks, so both return the same class.
   */
  private static final String USER_LIST = "user-list";
  private static final String CONTACTS = "contacts";
  /**
   * Returned for all four raw editor variants, so they cannot be told apart by class.
   */
  private static final String RAW_EDITOR = "raw-editor";

  @Nonnull
  private static String toCssString(@Nonnull final String name) {
    // Trims, lowercases, then replaces underscores and spaces with hyphens, so " Sub_Group Name "
    // becomes "sub-group-name". Other whitespace, such as tabs, is left in place.
    return name.trim().toLowerCase().replaceAll("_", "-").replaceAll(" ", "-");
  }

  @Override
  public String visitAlbum() {
    return "images";
  }

  @Override
  public String visitDocument() {
    return "documents";
  }

  @Override
  public String visitChildEntities(final EntityType entityType) {
    // The space makes the result two CSS classes, for example "child-entities sub-group-name".
    return "child-entities " + toCssString(entityType.getName());
  }

  @Override
  public String visitWorkstream() {
    return "workstream";
  }

  @Override
  public String visitProfileFriends() {
    return CONTACTS;
  }

  @Override
  public String visitLogo() {
    return "image";
  }

  @Override
  public String visitCalendarSheet() {
    return "calendar";
  }

  @Override
  public String visitRandomMembers() {
    return USER_LIST;
  }

  @Override
  public String visitAdminList() {
    return USER_LIST;
  }

  @Override
  public String visitWikiEditor() {
    return "wiki-editor";
  }

  @Override
  public String visitInfoWidget() {
    return "info";
  }

  @Override
  public String visitSurvey() {
    return "survey";
  }

  @Override
  public String visitRawEditor1() {
    return RAW_EDITOR;
  }

  @Override
  public String visitRawEditor2() {
    return RAW_EDITOR;
  }

  @Override
  public String visitRawEditor3() {
    return RAW_EDITOR;
  }

  @Override
  public String visitRawEditor4() {
    return RAW_EDITOR;
  }

  @Override
  public String visitMultiWiki() {
    return "multi-wiki";
  }

  @Override
  public String visitHierarchy() {
    return "entity-tree";
  }

  @Override
  public String visitContentButtons() {
    return "content-buttons";
  }

  @Override
  @Nonnull
  public String visitTopNews() {
    return "top-news";
  }

  @Override
  public String visitTempDocument() {
    // Yields an empty string instead of a class name for temporary documents.
    return "";
  }
}
