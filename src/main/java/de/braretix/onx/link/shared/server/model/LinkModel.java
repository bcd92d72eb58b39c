/*
 * Mutable bean for one stored link: its id, address, title and creation date. The fields are
 * filled through setters, so each one starts out null.
 */
package de.braretix.onx.link.shared.server.model;

import de.braretix.onx.link.shared.model.LinkId;

import java.util.Date;

/**
 * A stored link: its address and its title.
 */
public class LinkModel {

    /**
     * Null until an id is set after the insert; LinkItem.getId returns this value unchanged.
     */
    private LinkId _id;

    private String _url;

    private String _title;

    private Date _createDate;

    public LinkModel() {
    }

    public LinkId getId() {
        return _id;
    }

    public void setId(final LinkId id) {
        _id = id;
    }

    public String getUrl() {
        return _url;
    }

    public void setUrl(final String url) {
        _url = url;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(final String title) {
        _title = title;
    }

    public Date getCreateDate() {
        return _createDate;
    }

    public void setCreateDate(final Date createDate) {
        _createDate = createDate;
    }
}
