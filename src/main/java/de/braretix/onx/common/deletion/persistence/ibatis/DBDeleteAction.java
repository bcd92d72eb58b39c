/*
 * Holds one delete_action row as a mutable bean that iBATIS fills through its setters;
 * DeleteAction then copies it into an immutable model, turning the descriptor string into an enum
 * and the date into its own copy.
 */
package de.braretix.onx.common.deletion.persistence.ibatis;

import java.util.Date;

/**
 * A row of the table delete_action (iBATIS result class of the namespace DeleteAction).
 */
public class DBDeleteAction {

    private long _id;

    private String _itemId;

    /**
     * Unlike _id this may be null, and DeleteAction passes the null on.
     */
    private Long _personId;

    /**
     * Holds the name of a DeleteActionDescriptor constant; DeleteAction reads null as DEFAULT, and
     * an unknown name makes its valueOf throw.
     */
    private String _descriptor;

    private boolean _archiveData;

    /**
     * The getter and setter share this Date object without copying it.
     */
    private Date _deletedAt;

    private boolean _finished;

    public long getId() {
        return _id;
    }

    public void setId(final long id) {
        _id = id;
    }

    public String getItemId() {
        return _itemId;
    }

    public void setItemId(final String itemId) {
        _itemId = itemId;
    }

    public Long getPersonId() {
        return _personId;
    }

    public void setPersonId(final Long personId) {
        _personId = personId;
    }

    public String getDescriptor() {
        return _descriptor;
    }

    public void setDescriptor(final String descriptor) {
        _descriptor = descriptor;
    }

    public boolean isArchiveData() {
        return _archiveData;
    }

    public void setArchiveData(final boolean archiveData) {
        _archiveData = archiveData;
    }

    public Date getDeletedAt() {
        return _deletedAt;
    }

    public void setDeletedAt(final Date deletedAt) {
        _deletedAt = deletedAt;
    }

    public boolean isFinished() {
        return _finished;
    }

    public void setFinished(final boolean finished) {
        _finished = finished;
    }
}
