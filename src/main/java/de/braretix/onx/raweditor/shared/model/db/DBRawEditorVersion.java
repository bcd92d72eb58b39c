package de.braretix.onx.raweditor.shared.model.db;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.raweditor.shared.model.RawEditorVersion;

import java.util.Date;

/**
 * A stored version of a raw editor: its text, who wrote it and when; the newest version is the current one.
 */
public class DBRawEditorVersion extends RawEditorVersion {

    private static final long serialVersionUID = 1L;

    private PersonId _authorId;

    /**
     * This is when the version was stored. With the author it records who changed the inherited
     * text and when.
     */
    private Date _createDate;

    public DBRawEditorVersion() {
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
