/*
 * Extends WikiVersionTeaser, so it carries the version id and number and adds the text, the author
 * as a person teaser and the creation date. WikiEditor uses it for its current version.
 */
package de.braretix.onx.wikieditor.shared.model;

import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.util.Date;

/**
 * A version of a wiki editor with its text, as the current user sees it.
 */
public class WikiVersion extends WikiVersionTeaser {

    private static final long serialVersionUID = 1L;

    /**
     * The full text of this version, which WikiVersionBadge does not carry.
     */
    private String _text;

    private PersonTeaserModel _author;

    private Date _createDate;

    public WikiVersion() {
    }

    public String getText() {
        return _text;
    }

    public void setText(final String text) {
        _text = text;
    }

    public PersonTeaserModel getAuthor() {
        return _author;
    }

    public void setAuthor(final PersonTeaserModel author) {
        _author = author;
    }

    public Date getCreateDate() {
        return _createDate;
    }

    public void setCreateDate(final Date createDate) {
        _createDate = createDate;
    }
}
