/*
 * Turns stored workstream messages about a new drive document version into DriveDocumentNewVersion
 * models. The base class builds each message through newMessage, sets the document id and name,
 * and then calls initMessage, where this class reads the version number from the document_version
 * attribute.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.business.DriveDocumentNewVersionStreamHandler;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.messages.DriveDocumentNewVersion;

import org.springframework.stereotype.Service;

/**
 * Implementation of {@link DriveDocumentNewVersionStreamHandler}: the document is the subject of the
 * message; its name and version number are kept in the attributes "document_name" and
 * "document_version".
 */
@Service
public class DriveDocumentNewVersionStreamHandlerImpl extends AbstractDriveDocumentStreamHandler<DriveDocumentNewVersion>
        implements DriveDocumentNewVersionStreamHandler {

    static final String DOCUMENT_VERSION = "document_version";

    @Override
    protected DriveDocumentNewVersion newMessage(final DBWorkstreamMessage message, final PersonTeaserModel author,
            final ImmutableSet<Action> may) {
        return new DriveDocumentNewVersion(message, author, may);
    }

    @Override
    protected void initMessage(final DriveDocumentNewVersion message, final DBWorkstreamMessage stored) {
        message.setVersion(parseVersion(stored.getAttribute(DOCUMENT_VERSION)));
    }

    /**
     * Yields 0 for a missing or non-numeric attribute. Surrounding spaces are trimmed first, so "
     * 3 " becomes 3, while "3.1" or "v3" throw NumberFormatException and give 0.
     */
    private static int parseVersion(final String version) {
        try {
            return version != null ? Integer.parseInt(version.trim()) : 0;
        } catch (final NumberFormatException e) {
            return 0;
        }
    }
}
