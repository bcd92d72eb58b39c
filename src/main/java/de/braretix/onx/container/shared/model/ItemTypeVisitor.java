/*
 * Declares one method per ItemType constant, each returning a non-null result of the visitor's
 * chosen type T, and ItemType.accept calls one of them per constant. Methods are not listed in
 * enum order, and several names differ from the constant they serve.
 */
package de.braretix.onx.container.shared.model;

import javax.annotation.Nonnull;

/** Generic visitor for {@link ItemType}. */
public interface ItemTypeVisitor<T> {

    @Nonnull
    T visitEntity();

    @Nonnull
    T visitNewsPost();

    /**
     * Reached from ItemType.CHANNEL, and listed here beside the news post method.
     */
    @Nonnull
    T visitNewsChannel();

    @Nonnull
    T visitPseudoEntity();

    @Nonnull
    T visitAlbum();

    @Nonnull
    T visitAlbumImage();

    @Nonnull
    T visitWikiEditor();

    @Nonnull
    T visitWikiVersion();

    @Nonnull
    T visitWikiBackup();

    @Nonnull
    T visitComment();

    @Nonnull
    T visitSurvey();

    @Nonnull
    T visitProfile();

    @Nonnull
    T visitStartpage();

    @Nonnull
    T visitWorkstreamMessage();

    @Nonnull
    T visitRawEditor();

    @Nonnull
    T visitMultiWiki();

    @Nonnull
    T visitMultiWikiVersion();

    /**
     * Reached from MULTI_WIKI_SECTION despite the segment name.
     */
    @Nonnull
    T visitMultiWikiSegment();

    @Nonnull
    T visitEntityVersion();

    @Nonnull
    T visitLink();

    @Nonnull
    T visitChat();

    @Nonnull
    T visitDriveDocument();

    @Nonnull
    T visitDriveTempDocument();

    @Nonnull
    T visitDriveShare();

    @Nonnull
    T visitFeed();

    @Nonnull
    T visitTenant();

    @Nonnull
    T visitWiki();

    @Nonnull
    T visitChapter();

    @Nonnull
    T visitArticle();
}
