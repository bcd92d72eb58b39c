/*
 * Maps each workstream message type to the CSS class of its badge, using a visitor whose visit
 * methods each return a fixed class-name string. Some types share a class: the three album visits
 * all return the album class, and both drive-document visits return the document class. Entity
 * events each get their own entity-specific class.
 */
package de.braretix.onx.workstream.presentation.client;

import de.braretix.onx.workstream.shared.model.WorkstreamMessageTypeVisitor;

public enum CSSClassForWorkstreamVisitor implements WorkstreamMessageTypeVisitor<String> {
  /**
   * The visitor holds no state, so this single shared constant serves every caller.
   */
  INSTANCE;
  
  /**
   * Each badge class shares the workstream-badge-type prefix, so stylesheets can target the whole
   * family by that prefix.
   */
  private static final String CSS_ENTITY_CREATED = "workstream-badge-type-entity-created";
  private static final String CSS_ENTITY_NEW_MEMBERSHIP = "workstream-badge-type-entity-new-membership";
  private static final String CSS_ENTITY_DESCRIPTION_UPDATED = "workstream-badge-type-entity-description-updated";
  private static final String CSS_ENTITY_VERSION_PUBLISHED = "workstream-badge-type-entity-version-published";
  private static final String CSS_ENTITY_PARENTS_CHANGED = "workstream-badge-type-entity-parents-changed ";
  private static final String CSS_ALBUM = "workstream-badge-type-album";
  private static final String CSS_WIKI = "workstream-badge-type-wiki";
  private static final String CSS_DOCUMENT = "workstream-badge-type-document";
  private static final String CSS_VIDEO = "workstream-badge-type-video";
  private static final String CSS_MICROBLOG_POSTING = "workstream-badge-type-microblog";
  private static final String CSS_SURVEY = "workstream-badge-type-survey";
  
  @Override
  public String visitAlbumCreated() {
    return CSS_ALBUM;
  }
  
  @Override
  public String visitAlbumImageCommented() {
    return CSS_ALBUM;
  }
  
  @Override
  public String visitAlbumImageCreated() {
    return CSS_ALBUM;
  }
  
  @Override
  public String visitDriveDocumentNewVersion() {
    return CSS_DOCUMENT;
  }
  
  @Override
  public String visitEntityCreated() {
    return CSS_ENTITY_CREATED;
  }
  
  @Override
  public String visitEntityNewMembership() {
    return CSS_ENTITY_NEW_MEMBERSHIP;
  }
  
  @Override
  public String visitEntityDescriptionUpdated() {
    return CSS_ENTITY_DESCRIPTION_UPDATED;
  }
  
  @Override
  public String visitMicroblogPosting() {
    return CSS_MICROBLOG_POSTING;
  }
  
  @Override
  public String visitWikiVersionCreated() {
    return CSS_WIKI;
  }
  
  @Override
  public String visitEntityVersionPublished() {
    return CSS_ENTITY_VERSION_PUBLISHED;
  }
  
  @Override
  public String visitEntityParentsChanged() {
    return CSS_ENTITY_PARENTS_CHANGED;
  }
  
  @Override
  public String visitSurveyPublished() {
    return CSS_SURVEY;
  }
  
  @Override
  public String visitDriveDocumentComment() {
    return CSS_DOCUMENT;
  }
  
  @Override
  public String visitUnsupportedType() {
    // Unlike the other results, this literal lacks the workstream-badge-type prefix, so
    // badge-family styles do not apply to unsupported types.
    return "unsupported";
  }
  
}
