/*
 * Row bean that iBATIS fills through its setters from a stored drive document; toItem then turns
 * it into an immutable DriveDocumentItem. Only the id has a getter, so the other columns are read
 * solely through that conversion.
 */
package de.braretix.onx.drive.integration.persistence.ibatis;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.util.Date;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;

/**
 * A row of the stored drive documents, as iBATIS fills it.
 */
public class DriveDocumentItemIbatisModel {

    private DriveDocumentId _id;

    private ItemId _parentId;

    private String _name;

    private long _fileSize;

    private String _mimeType;

    /**
     * Held as java.util.Date, the type the row mapping sets; toItem converts it to Joda time.
     */
    private Date _changeDate;

    public DriveDocumentId getId() {
        return _id;
    }

    public void setId(final DriveDocumentId id) {
        _id = id;
    }

    public void setParentId(final ItemId parentId) {
        _parentId = parentId;
    }

    public void setName(final String name) {
        _name = name;
    }

    public void setFileSize(final long fileSize) {
        _fileSize = fileSize;
    }

    public void setMimeType(final String mimeType) {
        _mimeType = mimeType;
    }

    public void setChangeDate(final Date changeDate) {
        _changeDate = changeDate;
    }

    /**
     * @return the drive document of the row
     */
    @Nonnull
    public DriveDocumentItem toItem() {
        // Joda's DateTime reads a null Date as now, so a row without a change date gives an item
        // dated at the time of reading.
        return new DriveDocumentItem(_id, _parentId, _name, _fileSize, _mimeType, new DateTime(_changeDate));
    }
}
