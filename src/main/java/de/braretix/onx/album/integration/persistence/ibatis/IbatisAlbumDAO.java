/*
 * Stores and reads albums and their images through iBATIS statements of the "Album" namespace.
 * Each method maps to one named statement, except deleteAlbum, which runs two. All of them share
 * one statement builder created in the constructor. Lookups by id sets return an empty map at once
 * for an empty set, without touching the database.
 */
package de.braretix.onx.album.integration.persistence.ibatis;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.album.integration.persistence.AlbumDAO;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.album.shared.model.DBAlbum;
import de.braretix.onx.album.shared.model.DBAlbumImage;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.container.shared.model.GlobalId;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stores albums and images with iBATIS (statements of the namespace "Album").
 */
@Service("ibatisAlbumDAO")
@ParametersAreNonnullByDefault
public class IbatisAlbumDAO implements AlbumDAO {

    /**
     * Built once from the factory and bound to the "Album" namespace, so every statement name
     * below is resolved inside that namespace.
     */
    private final IbatisStatementBuilder _ibatisBuilder;

    @Autowired
    public IbatisAlbumDAO(final StatementBuilderFactory statementBuilderFactory) {
        _ibatisBuilder = statementBuilderFactory.ibatistStatementBuilder("Album");
    }

    @Override
    public AlbumId insertAlbum(final DBAlbum album) {
        return _ibatisBuilder.insert("insertAlbum").param(album).get();
    }

    @Override
    public void updateAlbum(final DBAlbum album) {
        _ibatisBuilder.update("updateAlbum").param(album);
    }

    @Override
    public ImmutableMap<AlbumId, DBAlbum> getAlbumsByIds(final Set<AlbumId> ids) {
        // An empty id set needs no query, so an empty map is returned directly.
        if (ids.isEmpty()) {
            return ImmutableMap.of();
        }
        // The result map is keyed by each row's "id" property; compare getImageCounts, which also
        // names a value column.
        return _ibatisBuilder.select("getAlbumsByIds").partition(ids).asMap("id", null);
    }

    @Override
    public ImmutableList<DBAlbum> getAlbumsByParentId(final GlobalId parentId, final boolean module) {
        return _ibatisBuilder.select("getAlbumsByParentId").param("parentId", parentId, "module", module).asList();
    }

    @Override
    public ImmutableMap<AlbumId, Integer> getImageCounts(final Set<AlbumId> albumIds) {
        if (albumIds.isEmpty()) {
            return ImmutableMap.of();
        }
        // Only albums that have images come back, so an album with zero images is absent from the
        // map and callers must treat a missing key as 0.
        return _ibatisBuilder.select("getImageCountsByAlbumIds").partition(albumIds).asMap("albumId", "count");
    }

    @Override
    public int getImageCountByParentId(final GlobalId parentId) {
        // Counts images across the parent's module albums only, as the interface states, not
        // across every album of the parent.
        return _ibatisBuilder.select("getImageCountByParentId").param("parentId", parentId).asCount();
    }

    @Override
    public void deleteAlbum(final AlbumId id) {
        // Images go first so that no image row is left referring to an album that has already been
        // removed.
        _ibatisBuilder.delete("deleteImagesByAlbumId").param("albumId", id);
        _ibatisBuilder.delete("deleteAlbum").param("id", id);
    }

    @Override
    public AlbumImageId insertImage(final DBAlbumImage image) {
        return _ibatisBuilder.insert("insertImage").param(image).get();
    }

    @Override
    public void updateImage(final DBAlbumImage image) {
        _ibatisBuilder.update("updateImage").param(image);
    }

    @Override
    public ImmutableMap<AlbumImageId, DBAlbumImage> getImagesByIds(final Set<AlbumImageId> ids) {
        if (ids.isEmpty()) {
            return ImmutableMap.of();
        }
        return _ibatisBuilder.select("getImagesByIds").partition(ids).asMap("id", null);
    }

    @Override
    public ImmutableList<DBAlbumImage> getImagesByAlbumId(final AlbumId albumId) {
        return _ibatisBuilder.select("getImagesByAlbumId").param("albumId", albumId).asList();
    }

    @Override
    public ImmutableList<DBAlbumImage> getRandomImagesByParentId(final GlobalId parentId, final int max) {
        // selectDbSpecific picks a per-database variant of the statement, because random ordering
        // and row limits are written differently in different SQL dialects.
        return _ibatisBuilder.selectDbSpecific("getRandomImagesByParentId").param("parentId", parentId, "max", max).asList();
    }

    @Override
    public DBAlbumImage getNewestImage(final AlbumId albumId) {
        // Gives null when the album has no images, which is the contract of getNewestImage.
        return _ibatisBuilder.select("getNewestImageByAlbumId").param("albumId", albumId).asObject();
    }

    @Override
    public void deleteImages(final Set<AlbumImageId> ids) {
        // An empty set issues no statement, matching the empty guards of the lookups.
        if (!ids.isEmpty()) {
            _ibatisBuilder.delete("deleteImages").partition(ids);
        }
    }
}
