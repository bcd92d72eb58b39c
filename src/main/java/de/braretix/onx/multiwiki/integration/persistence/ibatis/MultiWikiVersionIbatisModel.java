/*
 * Holds one multi wiki version row (id, wiki, author and creation date), which iBATIS fills
 * through the setters; toVersion turns it into the immutable MultiWikiVersion.
 */
package de.braretix.onx.multiwiki.integration.persistence.ibatis;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersion;

import java.util.Date;

import javax.annotation.Nonnull;

/**
 * A row of the stored multi wiki versions, as iBATIS fills it.
 */
public class MultiWikiVersionIbatisModel {

    /**
     * Only the id has a getter, because the DAO keys its result map by it; the other fields reach
     * callers only through toVersion.
     */
    private MultiWikiVersionId _id;

    private MultiWikiId _wikiId;

    private PersonId _authorId;

    private Date _createDate;

    public MultiWikiVersionId getId() {
        return _id;
    }

    public void setId(final MultiWikiVersionId id) {
        _id = id;
    }

    public void setWikiId(final MultiWikiId wikiId) {
        _wikiId = wikiId;
    }

    public void setAuthorId(final PersonId authorId) {
        _authorId = authorId;
    }

    public void setCreateDate(final Date createDate) {
        _createDate = createDate;
    }

    @Nonnull
    public MultiWikiVersion toVersion() {
        // MultiWikiVersion copies the Date, so later changes to this row's date object don't reach
        // the returned version.
        return new MultiWikiVersion(_id, _wikiId, _authorId, _createDate);
    }
}
