/*
 * Carries only the author and the date of a wiki editor backup, without its text, so a viewer
 * learns that a backup exists and who made it. WikiEditor holds one in its backup field.
 */
package de.braretix.onx.wikieditor.shared.model;

import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.io.Serializable;
import java.util.Date;

/**
 * Who saved the backup of a wiki editor, and when.
 */
public class WikiBackupTeaser implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A person teaser, unlike the plain PersonId that DBWikiBackup stores for the same author.
     */
    private PersonTeaserModel _author;

    private Date _createDate;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    public WikiBackupTeaser() {
    }

    public WikiBackupTeaser(final PersonTeaserModel author, final Date createDate) {
        _author = author;
        _createDate = createDate;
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
