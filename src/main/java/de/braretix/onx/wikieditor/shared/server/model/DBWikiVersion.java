/*
 * Holds the stored form of one wiki editor version: the editor it belongs to, its text, the
 * author's PersonId, the creation date, an int version number and an optional restored-version
 * number. WikiVersionItem wraps it as an item whose parent is that editor. Apart from the
 * constructor's three fields, everything is filled in through setters.
 */
package de.braretix.onx.wikieditor.shared.server.model;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;

import java.io.Serializable;
import java.util.Date;

/**
 * A stored version of a wiki editor.
 */
public class DBWikiVersion implements Serializable {

    private static final long serialVersionUID = 1L;

    private WikiVersionId _id;

    private WikiEditorId _wikiEditorId;

    private String _text;

    private PersonId _authorId;

    private Date _createDate;

    private int _version;

    /**
     * A nullable Integer, while _version is a primitive int; WikiVersionBadge carries the same
     * pair for display.
     */
    private Integer _restoredVersion;

    public DBWikiVersion() {
    }

    /**
     * A new version of the given wiki editor; its number and date are set when it is stored.
     */
    public DBWikiVersion(final WikiEditorId wikiEditorId, final String text, final PersonId authorId) {
        // Unlike DBWikiBackup, which derives its id from the editor id, this constructor leaves
        // _id, _createDate and _version unset. They read null, null and 0 until setId,
        // setCreateDate and setVersion are called, so a version read before storing has no id or
        // number.
        _wikiEditorId = wikiEditorId;
        _text = text;
        _authorId = authorId;
    }

    public WikiVersionId getId() {
        return _id;
    }

    public void setId(final WikiVersionId id) {
        _id = id;
    }

    public WikiEditorId getWikiEditorId() {
        return _wikiEditorId;
    }

    public void setWikiEditorId(final WikiEditorId wikiEditorId) {
        _wikiEditorId = wikiEditorId;
    }

    public String getText() {
        return _text;
    }

    public void setText(final String text) {
        _text = text;
    }

    public PersonId getAuthorId() {
        return _authorId;
    }

    public void setAuthorId(final PersonId authorId) {
        _authorId = authorId;
    }

    public Date getCreateDate() {
        return _createDate;
    }

    public void setCreateDate(final Date createDate) {
        _createDate = createDate;
    }

    public int getVersion() {
        return _version;
    }

    public void setVersion(final int version) {
        _version = version;
    }

    public Integer getRestoredVersion() {
        return _restoredVersion;
    }

    public void setRestoredVersion(final Integer restoredVersion) {
        _restoredVersion = restoredVersion;
    }
}
