/*
 * Base visitor for code that works on root items: every overload written here forwards its item to
 * visitNonRootItem, so a subclass writes that one fallback plus the visit methods for the item
 * types not handled here. Fourteen forwarding overloads are final and cannot be specialised; the
 * four for drive documents, drive temp items, chapters and articles are not final and may be
 * overridden. The visitor's result type T flows straight back from visitNonRootItem to the caller
 * of visit.
 */
package de.braretix.onx.container.shared.server.model;

import de.braretix.onx.album.shared.server.model.AlbumImageItem;
import de.braretix.onx.album.shared.server.model.AlbumItem;
import de.braretix.onx.comments.shared.server.model.CommentItem;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.business.model.DriveTempItem;
import de.braretix.onx.link.shared.server.model.LinkItem;
import de.braretix.onx.multiwiki.shared.server.model.MultiWiki;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersion;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersionSection;
import de.braretix.onx.raweditor.shared.server.model.RawEditorItem;
import de.braretix.onx.survey.shared.server.model.SurveyItem;
import de.braretix.onx.wiki.model.ArticleItem;
import de.braretix.onx.wiki.model.ChapterItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiBackupItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiEditorItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiVersionItem;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

import javax.annotation.Nonnull;

/**
 * Stellt eine Standard-Implementierung von {@link ItemVisitor} zur
 * Verfügung, für Fälle, für die ein Visitor nur für RootItems definiert wird und
 * nicht für NonRootItems.
 * 
 */
public abstract class AbstractRootItemVisitor<T> implements ItemVisitor<T> {

  /**
   * Shared fallback for all non-root item types; it must return a non-null result, and it receives
   * the item typed only as Item, so type-specific data needs the overload instead.
   */
  @Nonnull
  protected abstract T visitNonRootItem(@Nonnull Item<?> item);

  /**
   * Final, like the next thirteen overloads, so album items and the other fixed non-root types
   * always reach visitNonRootItem.
   */
  @Override
  public final T visit(final AlbumItem item) {
    return visitNonRootItem(item);
  }

  @Override
  public final T visit(final AlbumImageItem item) {
    return visitNonRootItem(item);
  }

  @Override
  public final T visit(final CommentItem item) {
    return visitNonRootItem(item);
  }

  @Override
  public final T visit(final RawEditorItem item) {
    return visitNonRootItem(item);
  }

  @Override
  public final T visit(final SurveyItem item) {
    return visitNonRootItem(item);
  }

  @Override
  public final T visit(final WikiBackupItem item) {
    return visitNonRootItem(item);
  }

  @Override
  public final T visit(final WikiEditorItem item) {
    return visitNonRootItem(item);
  }

  @Override
  public final T visit(final WikiVersionItem item) {
    return visitNonRootItem(item);
  }

  @Override
  public final T visit(final MultiWiki multiWiki) {
    return visitNonRootItem(multiWiki);
  }

  @Override
  public final T visit(final MultiWikiVersion multiWikiVersion) {
    return visitNonRootItem(multiWikiVersion);
  }

  @Override
  public final T visit(final MultiWikiVersionSection multiWikiSegment) {
    return visitNonRootItem(multiWikiSegment);
  }

  @Override
  public final T visit(final EntityVersionItem entityVersionItem) {
    return visitNonRootItem(entityVersionItem);
  }

  @Override
  public final T visit(final LinkItem link) {
    return visitNonRootItem(link);
  }

  @Override
  public final T visit(final WorkstreamItem item) {
    return visitNonRootItem(item);
  }

  /**
   * Not final: a subclass may override this to give drive documents their own result; otherwise
   * they get the fallback.
   */
  @Override
  public T visit(final DriveDocumentItem driveDocumentItem) {
    return visitNonRootItem(driveDocumentItem);
  }

  @Override
  public T visit(final DriveTempItem driveTempItem) {
    return visitNonRootItem(driveTempItem);
  }

  /**
   * Chapters and articles can likewise be overridden one by one, though by default they take the
   * non-root path.
   */
  @Override
  public T visit(final ChapterItem chapterItem) {
    return visitNonRootItem(chapterItem);
  }

  @Override
  public T visit(final ArticleItem articleItem) {
    return visitNonRootItem(articleItem);
  }
}
