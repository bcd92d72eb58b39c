/*
 * Holds the stored fields of a wiki editor: its id, the GlobalId of the item it belongs to, and
 * its creation date. All of them are set through setters after the no-argument constructor.
 * Implementing Identifiable exposes getId through that interface, and WikiEditorItem wraps an
 * instance to present it as an item.
 */
package de.braretix.onx.wikieditor.shared.model;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.Identifiable;

import java.io.Serializable;
import java.util.Date;

/**
 * A stored wiki editor, the wiki module of an item.
 */
public class DBWikiEditor implements Serializable, Identifiable<WikiEditorId> {

    private static final long serialVersionUID = 1L;

    private WikiEditorId _id;

    private GlobalId _parentId;

    private Date _createDate;

    public DBWikiEditor() {
    }

    @Override
    public WikiEditorId getId() {
        return _id;
    }

    public void setId(final WikiEditorId id) {
        _id = id;
    }

    public GlobalId getParentId() {
        return _parentId;
    }

    public void setParentId(final GlobalId parentId) {
        _parentId = parentId;
    }

    public Date getCreateDate() {
        return _createDate;
    }

    public void setCreateDate(final Date createDate) {
        _createDate = createDate;
    }
}
