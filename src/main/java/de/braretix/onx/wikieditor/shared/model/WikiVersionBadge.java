/*
 * Describes one entry of a version history. Through WikiVersionTeaser it has the version id and
 * number, and it adds the author, the date, the actions the current user may take on it, and a
 * restored-version number with its id. Unlike WikiVersion it carries no text.
 */
package de.braretix.onx.wikieditor.shared.model;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.util.Date;

/**
 * A version of a wiki editor in the version history.
 */
public class WikiVersionBadge extends WikiVersionTeaser {

    private static final long serialVersionUID = 1L;

    private PersonTeaserModel _author;

    private Date _createDate;

    /**
     * An ImmutableSet, so the permitted actions cannot be changed in place; only setMay replaces
     * them.
     */
    private ImmutableSet<Action> _may;

    /**
     * A boxed Integer, so it can be null, unlike the int version number inherited from the teaser;
     * it is paired with _restoredVersionId.
     */
    private Integer _restoredVersion;

    private WikiVersionId _restoredVersionId;

    public WikiVersionBadge() {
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

    public ImmutableSet<Action> getMay() {
        return _may;
    }

    public void setMay(final ImmutableSet<Action> may) {
        _may = may;
    }

    public Integer getRestoredVersion() {
        return _restoredVersion;
    }

    public void setRestoredVersion(final Integer restoredVersion) {
        _restoredVersion = restoredVersion;
    }

    public WikiVersionId getRestoredVersionId() {
        return _restoredVersionId;
    }

    public void setRestoredVersionId(final WikiVersionId restoredVersionId) {
        _restoredVersionId = restoredVersionId;
    }
}
