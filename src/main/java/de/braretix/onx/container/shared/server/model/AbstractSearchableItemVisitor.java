/*
 * Base visitor for full-text search: each overload written here forwards its item to
 * visitNotSearchableItem, which returns the result for items that take no part in search. Item
 * types without an overload here, such as workstream items, drive documents, chapters and
 * articles, are left to the subclass's own visit methods. Eighteen of the nineteen forwarding
 * overloads are final; only the one for drive temp items can be overridden. Compared with the
 * root-item visitor, this one also routes start pages, feed items, pseudo entities, drive shares
 * and tenants to the fallback.
 */
package de.braretix.onx.container.shared.server.model;

import de.braretix.onx.album.shared.server.model.AlbumImageItem;
import de.braretix.onx.album.shared.server.model.AlbumItem;
import de.braretix.onx.comments.shared.server.model.CommentItem;
import de.braretix.onx.container.shared.model.TenantItem;
import de.braretix.onx.drive.business.model.DriveShareItem;
import de.braretix.onx.drive.business.model.DriveTempItem;
import de.braretix.onx.link.shared.server.model.LinkItem;
import de.braretix.onx.multiwiki.shared.server.model.MultiWiki;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersion;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersionSection;
import de.braretix.onx.person.shared.server.model.StartpageItem;
import de.braretix.onx.raweditor.shared.server.model.RawEditorItem;
import de.braretix.onx.survey.shared.server.model.SurveyItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiBackupItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiEditorItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiVersionItem;
import de.braretix.onx.workstream.shared.server.model.FeedItem;

import javax.annotation.Nonnull;

/**
 * Stellt eine Standard-Implementierung von {@link ItemVisitor} zur
 * Volltext-Suche zur Verfügung.<br>
 * <br>
 * Nicht suchbare Items werden an {@link #visitNotSearchableItem(Item)}
 * weitergereicht.
 * 
 */
public abstract class AbstractSearchableItemVisitor<T> implements ItemVisitor<T> {

  /**
   * Single exit for every non-searchable item; it must return a non-null value, and it sees the
   * item only as Item.
   */
  @Nonnull
  protected abstract T visitNotSearchableItem(@Nonnull Item<?> item);

  @Override
  public final T visit(final AlbumItem item) {
    return visitNotSearchableItem(item);
  }

  @Override
  public final T visit(final AlbumImageItem item) {
    return visitNotSearchableItem(item);
  }

  @Override
  public final T visit(final CommentItem item) {
    return visitNotSearchableItem(item);
  }

  /**
   * Start pages and feed items are routed to the fallback here, while the root-item visitor does
   * not handle them itself.
   */
  @Override
  public final T visit(final StartpageItem item) {
    return visitNotSearchableItem(item);
  }

  @Override
  public final T visit(final FeedItem item) {
    return visitNotSearchableItem(item);
  }

  @Override
  public final T visit(final RawEditorItem item) {
    return visitNotSearchableItem(item);
  }

  @Override
  public final T visit(final SurveyItem item) {
    return visitNotSearchableItem(item);
  }

  @Override
  public final T visit(final WikiBackupItem item) {
    return visitNotSearchableItem(item);
  }

  @Override
  public final T visit(final WikiEditorItem item) {
    return visitNotSearchableItem(item);
  }

  @Override
  public final T visit(final WikiVersionItem item) {
    return visitNotSearchableItem(item);
  }

  @Override
  public final T visit(final MultiWiki multiWiki) {
    return visitNotSearchableItem(multiWiki);
  }

  @Override
  public final T visit(final MultiWikiVersion multiWikiVersion) {
    return visitNotSearchableItem(multiWikiVersion);
  }

  @Override
  public final T visit(final MultiWikiVersionSection multiWikiSegment) {
    return visitNotSearchableItem(multiWikiSegment);
  }

  @Override
  public final T visit(final EntityVersionItem entityVersionItem) {
    return visitNotSearchableItem(entityVersionItem);
  }

  @Override
  public final T visit(final LinkItem link) {
    return visitNotSearchableItem(link);
  }

  /**
   * Pseudo entities, drive shares and tenants also count as not searchable and cannot be made
   * searchable by a subclass, since these overloads are final.
   */
  @Override
  public final T visit(final PseudoEntityItem item) {
    return visitNotSearchableItem(item);
  }

  @Override
  public final T visit(final DriveShareItem driveShareItem) {
    return visitNotSearchableItem(driveShareItem);
  }

  /**
   * The one overload left open: a subclass may index drive temp items by overriding it, otherwise
   * they take the fallback.
   */
  @Override
  public T visit(final DriveTempItem driveTempItem) {
    return visitNotSearchableItem(driveTempItem);
  }

  /**
   * Final, so tenants always yield the fallback result.
   */
  @Override
  public final T visit(final TenantItem tenantItem) {
    return visitNotSearchableItem(tenantItem);
  }
}
