/*
 * Groups workstream message types into the coarser categories a feed filter offers. Each constant
 * holds the fixed set of WorkstreamMessageType values it matches and returns that set through
 * getMessageTypes.
 */
package de.braretix.onx.workstream.shared.model;

import static de.braretix.onx.workstream.shared.model.WorkstreamMessageType.ALBUM_CREATED;
import static de.braretix.onx.workstream.shared.model.WorkstreamMessageType.ALBUM_IMAGE_COMMENTED;
import static de.braretix.onx.workstream.shared.model.WorkstreamMessageType.ALBUM_IMAGE_CREATED;
import static de.braretix.onx.workstream.shared.model.WorkstreamMessageType.DRIVE_DOCUMENT_COMMENT;
import static de.braretix.onx.workstream.shared.model.WorkstreamMessageType.DRIVE_DOCUMENT_NEW_VERSION;
import static de.braretix.onx.workstream.shared.model.WorkstreamMessageType.MICROBLOG_POSTING;
import static de.braretix.onx.workstream.shared.model.WorkstreamMessageType.WIKI_VERSION_CREATED;

import com.google.common.collect.ImmutableSet;

import java.util.EnumSet;

import javax.annotation.Nonnull;

public enum MultiWorkstreamFilterMessageType implements WorkstreamFilterMessageType {
    ALBUM(ALBUM_CREATED, ALBUM_IMAGE_CREATED, ALBUM_IMAGE_COMMENTED),
    WIKI(WIKI_VERSION_CREATED),
    DOCUMENT(DRIVE_DOCUMENT_NEW_VERSION, DRIVE_DOCUMENT_COMMENT),
    MICROBLOG(MICROBLOG_POSTING),
    SURVEY(WorkstreamMessageType.SURVEY_PUBLISHED),
    /**
     * Built from the complement over all WorkstreamMessageType constants, so it matches every type
     * except MICROBLOG_POSTING, with DOCUMENT_COMMENT included.
     */
    ALL_ACTIVITIES(allButMicroblogPosting());
    
    @Nonnull
    private static ImmutableSet<WorkstreamMessageType> allButMicroblogPosting() {
        return ImmutableSet.copyOf(EnumSet.complementOf(EnumSet.of(WorkstreamMessageType.MICROBLOG_POSTING)));
    }

    private final ImmutableSet<WorkstreamMessageType> _messageTypes;
    
    /**
     * Copies the varargs into an ImmutableSet, so a type listed twice is kept once and the
     * constant's set cannot change later.
     */
    private MultiWorkstreamFilterMessageType(@Nonnull WorkstreamMessageType ... messageTypes) {
        this(ImmutableSet.copyOf(messageTypes));
    }

    /**
     * Takes a prepared set as it is. ALL_ACTIVITIES uses this constructor because its set is
     * computed rather than listed.
     */
    private MultiWorkstreamFilterMessageType(@Nonnull ImmutableSet<WorkstreamMessageType> messageTypes) {
        _messageTypes = messageTypes;
    }

    @Override
    public ImmutableSet<WorkstreamMessageType> getMessageTypes() {
        return _messageTypes;
    }

}
