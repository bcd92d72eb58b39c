/*
 * Turns each kind of workstream message into one display sentence: the author's name, a suffix,
 * then a localized template filled with the names of the entities, albums, pictures, documents or
 * surveys involved. A StringForMessageWrapper decides how each name is rendered, and its
 * postProcess runs once on the finished sentence; the default NAME_WRAPPER leaves both untouched.
 * Most visiting methods follow one pattern: call wrapAuthor, fetch the template from
 * LocalizedMessages, wrap the names passed into it, concatenate, then post-process. Subclasses
 * reach the wrapper and messages through the protected fields and can override the suffix-taking
 * wrapAuthor or createMicroblogPostingString.
 */
package de.braretix.onx.workstream.shared.model;

import static de.braretix.onx.common.shared.util.StringUtil.defaultIfBlank;
import static de.braretix.onx.common.shared.util.StringUtil.isBlank;

import com.google.common.base.MoreObjects;

import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.common.shared.i18n.LocalizedMessages;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.workstream.shared.model.messages.AlbumCreated;
import de.braretix.onx.workstream.shared.model.messages.AlbumImageCreated;
import de.braretix.onx.workstream.shared.model.messages.DriveDocumentComment;
import de.braretix.onx.workstream.shared.model.messages.DriveDocumentNewVersion;
import de.braretix.onx.workstream.shared.model.messages.EntityCreated;
import de.braretix.onx.workstream.shared.model.messages.EntityDescriptionUpdated;
import de.braretix.onx.workstream.shared.model.messages.EntityNewMembership;
import de.braretix.onx.workstream.shared.model.messages.EntityParentsChanged;
import de.braretix.onx.workstream.shared.model.messages.EntityVersionPublished;
import de.braretix.onx.workstream.shared.model.messages.ImageCommented;
import de.braretix.onx.workstream.shared.model.messages.MessageVisitor;
import de.braretix.onx.workstream.shared.model.messages.MicroblogPosting;
import de.braretix.onx.workstream.shared.model.messages.SurveyPublished;
import de.braretix.onx.workstream.shared.model.messages.WikiVersionCreated;
import de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage;

import javax.annotation.Nonnull;

public class StringForMessageVisitor implements MessageVisitor<String> {
    /**
     * Callback that supplies the rendered form of every name inserted into a sentence. Each method
     * receives the display text plus the id it belongs to, and postProcess sees the whole
     * concatenated result last.
     */
    public interface StringForMessageWrapper {

        @Nonnull
        String wrapEntity(@Nonnull String name, @Nonnull EntityType entityType, @Nonnull EntityId entityId);

        @Nonnull
        String wrapPerson(@Nonnull final String name, @Nonnull final PersonId personId);

        @Nonnull
        String wrapAlbum(@Nonnull final String name, @Nonnull final AlbumId albumId);

        @Nonnull
        String wrapPicture(@Nonnull final String name, @Nonnull final AlbumImageId imageId);

        @Nonnull
        String wrapDriveDocument(@Nonnull final String name, @Nonnull final DriveDocumentId documentId);
        
        @Nonnull
        String wrapSurvey(@Nonnull final String title, @Nonnull final SurveyId surveyId);

        @Nonnull
        String postProcess(@Nonnull String result);

    }

    /**
     * Identity wrapper used by the single-argument constructor: it ignores ids and returns the
     * text unchanged.
     */
    private final static StringForMessageWrapper NAME_WRAPPER = new StringForMessageWrapper() {

        @Override
        public String wrapEntity(String name, EntityType entityType, EntityId entityId) {
            return name;
        }

        @Override
        public String wrapPerson(String name, PersonId personId) {
            return name;
        }

        @Override
        public String wrapAlbum(String name, AlbumId albumId) {
            return name;
        }

        @Override
        public String wrapPicture(String name, AlbumImageId imageId) {
            return name;
        }

        @Override
        public String wrapDriveDocument(String name, DriveDocumentId documentId) {
            return name;
        }

        @Override
        public String wrapSurvey(String title, SurveyId surveyId) {
            return title;
        }
        
        @Override
        public String postProcess(String result) {
            return result;
        }

    };

    protected final LocalizedMessages _localizedMessages;
    protected final StringForMessageWrapper _wrapper;

    public StringForMessageVisitor(@Nonnull LocalizedMessages localizedMessages, @Nonnull StringForMessageWrapper wrapper) {
        _localizedMessages = localizedMessages;
        _wrapper = wrapper;
    }

    public StringForMessageVisitor(@Nonnull LocalizedMessages localizedMessages) {
        this(localizedMessages, NAME_WRAPPER);
    }

    /**
     * Fixes the suffix to a single space, so most sentences read as author name, space, localized
     * text.
     */
    @Nonnull
    protected final String wrapAuthor(@Nonnull WorkstreamMessage m) {
        return wrapAuthor(m, " ");
    }

    /**
     * Substitutes the localized unknownAuthor text when isBlank reports the author name, then
     * wraps the name with the author id and appends the suffix. For example, with name "Ann" and
     * suffix " ", the wrapped name is followed by one space.
     */
    @Nonnull
    protected String wrapAuthor(@Nonnull WorkstreamMessage m, @Nonnull String suffix) {
        String authorName = m.getAuthorName();
        return _wrapper.wrapPerson(isBlank(authorName) ? _localizedMessages.workstreamConstants().unknownAuthor() : authorName, m.getAuthorId()) + suffix;
    }

    @Override
    public String visitEntityCreated(EntityCreated m) {
        // The entity type selects which localized entity message set is used and is also passed
        // into the template. The entity name is wrapped together with the message's origin id.
        EntityType entityType = m.getEntityType();
        return _wrapper.postProcess(wrapAuthor(m) + _localizedMessages.entityMessages(entityType).feedMessageEntityCreated(_wrapper.wrapEntity(m.getEntityName(), entityType, m.getOriginId()), entityType));
    }

    @Override
    public String visitEntityNewMembership(EntityNewMembership m) {
        EntityType entityType = m.getEntityType();
        return _wrapper.postProcess(wrapAuthor(m) + _localizedMessages.entityMessages(entityType).feedMessageNewMembership(_wrapper.wrapEntity(m.getEntityName(), entityType, m.getOriginId()), entityType));
    }

    /**
     * Shared by visitMicroblogPosting so that a subclass can choose a different delimiter between
     * author and posting text. The text goes through defaultIfBlank with an empty default, and no
     * localized template is involved.
     */
    @Nonnull
    protected String createMicroblogPostingString(@Nonnull MicroblogPosting m, @Nonnull String authorDelimiter) {
        return _wrapper.postProcess(wrapAuthor(m, authorDelimiter) + defaultIfBlank(m.getText(), ""));
    }

    @Override
    public String visitMicroblogPosting(MicroblogPosting m) {
        return createMicroblogPostingString(m, " ");
    }

    @Override
    public String visitAlbumCreated(AlbumCreated m) {
        return _wrapper.postProcess(wrapAuthor(m) + _localizedMessages.albumMessages().feedMessageAlbumCreated(_wrapper.wrapAlbum(m.getAlbumTitle(), m.getAlbumId())));
    }

    @Override
    public String visitAlbumImageCreated(AlbumImageCreated m) {
        // The author is wrapped before a template is chosen. When isBlank reports the image name,
        // the localized picture word serves as the image's display text and the unnamed-image
        // template is used.
        String author = wrapAuthor(m);
        String album = _wrapper.wrapAlbum(m.getAlbumName(), m.getAlbumId());

        String result;
        if (isBlank(m.getImageName())) {
            result = _localizedMessages.albumMessages().feedMessageUnnamedImageCreated(album, _wrapper.wrapPicture(_localizedMessages.albumConstants().picture(), m.getImageId()));
        } else {
            result = _localizedMessages.albumMessages().feedMessageNamedImageCreated(album, _wrapper.wrapPicture(m.getImageName(), m.getImageId()));
        }

        return _wrapper.postProcess(author + result);
    }

    @Override
    public String visitWikiVersionCreated(WikiVersionCreated m) {
        EntityType entityType = m.getEntityType();
        return _wrapper.postProcess(wrapAuthor(m) + _localizedMessages.entityMessages(entityType).feedMessageNewWikiVersion(m.getVersion(), _wrapper.wrapEntity(m.getEntityName(), entityType, m.getOriginId()), entityType));
    }

    @Override
    public String visitDriveDocumentNewVersion(DriveDocumentNewVersion m) {
        // Uses a fixed localized text only; the document's name and id are not part of this
        // sentence.
        return _wrapper.postProcess(wrapAuthor(m) + _localizedMessages.documentMessages().feedMessageOneNewDocumentInEntity());
    }

    @Override
    public String visitDriveDocumentComment(DriveDocumentComment m) {
        return _wrapper.postProcess(wrapAuthor(m) + _localizedMessages.documentMessages().feedMessageDocumentCommented(_wrapper.wrapDriveDocument(m.getDocumentName(), m.getDocumentId())));
    }

    @Override
    public String visitImageCommented(ImageCommented m) {
        // Makes the same named or unnamed choice as visitAlbumImageCreated, but with the comment
        // templates.
        String author = wrapAuthor(m);
        String albumName = _wrapper.wrapAlbum(m.getAlbumName(), m.getAlbumId());

        String result;
        if (isBlank(m.getImageName())) {
            result = _localizedMessages.albumMessages().feedMessageUnamedImageCommented(albumName, _wrapper.wrapPicture(_localizedMessages.albumConstants().picture(), m.getImageId()));
        } else {
            result = _localizedMessages.albumMessages().feedMessageNamedImageCommented(albumName, _wrapper.wrapPicture(m.getImageName(), m.getImageId()));
        }

        return _wrapper.postProcess(author + result);
    }

    @Nonnull
    @Override
    public String visitEntityDescriptionUpdated(@Nonnull EntityDescriptionUpdated m) {
        EntityType entityType = m.getEntityType();
        return _wrapper.postProcess(wrapAuthor(m) + _localizedMessages.entityMessages(entityType).feedDescriptionUpdated(_wrapper.wrapEntity(m.getEntityName(), entityType, m.getOriginId()), entityType));
    }

    @Override
    public String visitEntityVersionPublished(EntityVersionPublished m) {
        EntityType entityType = m.getEntityType();
        // The entity itself is not wrapped here; the sentence names only the version string. When
        // the change message is not blank, it is appended after one space, so both parts go
        // through postProcess together.
        String msg = _localizedMessages.entityMessages(entityType).feedPublishedEntityVersion(m.getVersionString(), entityType);
        String changeMessage = m.getChangeMessage();
        if (!isBlank(changeMessage)) {
            msg += " " + _localizedMessages.entityMessages(entityType).feedPublishedEntityVersionChangeMessage(changeMessage);
        }
        return _wrapper.postProcess(wrapAuthor(m) + msg);
    }

    @Override
    public String visit(EntityParentsChanged m) {
        EntityType entityType = m.getEntityType();
        return _wrapper.postProcess(wrapAuthor(m) + _localizedMessages.entityMessages(entityType).feedEntityParentsChanged(_wrapper.wrapEntity(m.getEntityName(), entityType, m.getOriginId()), entityType));
    }

    @Override
    public String visitSurveyPublished(SurveyPublished m) {
        // The survey title is wrapped before it is inserted into the survey-created template.
        String surveyName = _wrapper.wrapSurvey(m.getSurveyTitle(), m.getSurveyId());
        return _wrapper.postProcess(wrapAuthor(m) + _localizedMessages.surveyMessages().feedMessageSurveyCreated(surveyName));
    }

    /**
     * Lists only the localized messages and leaves the wrapper out.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).
                add("localizedMessages", _localizedMessages).
                toString();
    }

}
