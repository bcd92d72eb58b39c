package de.braretix.onx.wikieditor.shared.model;

import de.braretix.onx.common.shared.model.PersonId;

import java.io.Serializable;
import java.util.Date;

/**
 * A stored backup of a wiki editor: the text a user is editing but has not saved yet.
 */
public class DBWikiBackup implements Serializable {

    private static final long serialVersionUID = 1L;

    private WikiBackupId _id;

    private WikiEditorId _wikiEditorId;

    private String _text;

    /**
     * The author is a PersonId here and a teaser model in WikiBackupTeaser.
     */
    private PersonId _authorId;

    /**
     * The constructor does not set this, so it stays null until setCreateDate is called.
     */
    private Date _createDate;

    /**
     * Leaves every field null.
     */
    public DBWikiBackup() {
    }

    /**
     * A new backup of the given wiki editor; it has the number of its wiki editor.
     */
    public DBWikiBackup(final WikiEditorId wikiEditorId, final String text, final PersonId authorId) {
        // The id is derived from the editor id. A second backup of the same editor gets the same
        // id: editor 42 gives backup 42.
        _id = wikiEditorId.toWikiBackupId();
        _wikiEditorId = wikiEditorId;
        _text = text;
        _authorId = authorId;
    }

    public WikiBackupId getId() {
        return _id;
    }

    public void setId(final WikiBackupId id) {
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
}
