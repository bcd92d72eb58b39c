/*
 * Maps a stored LinkModel to an external, internal or mailto attachment, chosen by the LinkType of
 * its URL. For internal URLs, TokenUtilServer parses the URL into a history token and parameters.
 * A nested visitor then turns entity and profile tokens into a GlobalId built from the first
 * parameter. Internal URLs that cannot be resolved, because they have no token, no parameters or
 * fail to parse, are downgraded to external attachments. URLs that contain a "?" keep the internal
 * kind but carry no item id.
 */
package de.braretix.onx.workstream.business.impl;

import com.google.common.base.Optional;

import de.braretix.onx.common.shared.server.util.TokenUtilServer;
import de.braretix.onx.common.shared.util.DefaultHistoryTokenVisitor;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.common.shared.util.HistoryTokenParser;
import de.braretix.onx.common.shared.util.TokenUtil;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.link.shared.server.model.LinkModel;
import de.braretix.onx.linkinfo.shared.model.LinkType;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.onx.workstream.shared.model.attachments.ExternalLinkAttachment;
import de.braretix.onx.workstream.shared.model.attachments.InternalLinkAttachment;
import de.braretix.onx.workstream.shared.model.attachments.LinkAttachment;
import de.braretix.onx.workstream.shared.model.attachments.MailToLinkAttachment;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts {@link LinkModel} to {@link LinkAttachment}.
 */
@ParametersAreNonnullByDefault
public class LinkAttachmentConverter extends NullPermeableFunction<LinkModel, LinkAttachment> {
    private static final Logger LOG = LoggerFactory.getLogger(LinkAttachmentConverter.class);

    /**
     * Holds the parsed parameters and returns an item id only for entity and profile tokens. Every
     * other token, super admin pages included, yields absent through visitDefault.
     */
    private static class InternalLinkExtractorVisitor extends DefaultHistoryTokenVisitor<Optional<GlobalId>> {
        private final List<HistoryTokenParser.TokenParam> _parsedToken;

        public InternalLinkExtractorVisitor(@Nonnull List<HistoryTokenParser.TokenParam> parsedParams) {
            _parsedToken = parsedParams;
        }

        @Nonnull
        @Override
        public Optional<GlobalId> visitSuperAdminFunctions(HistoryToken historyToken) {
            // admin pages yield no item id
            return visitDefault(historyToken);
        }

        @Override
        public Optional<GlobalId> visitEntity(HistoryToken historyToken) {
            return createGlobalId(ItemType.ENTITY);
        }

        @Override
        public Optional<GlobalId> visitProfile(HistoryToken historyToken) {
            return createGlobalId(ItemType.PROFILE);
        }

        @Nonnull
        private Optional<GlobalId> createGlobalId(@Nonnull ItemType itemType) {
            // Only the first parameter is read. The caller builds this visitor only when the list
            // is non-empty, so get(0) has an element. A parameter that asLong cannot turn into a
            // number gives absent, not an exception.
            Long parsedId = _parsedToken.get(0).asLong();
            if (parsedId == null) {
                return Optional.absent();
            }
            return Optional.of(GlobalId.create(parsedId, itemType));
        }

        @Override
        public Optional<GlobalId> visitDefault(HistoryToken historyToken) {
            return Optional.absent();
        }
    }

    @Nonnull
    private ExternalLinkAttachment externalLinkAttachment(LinkModel link) {
        return new ExternalLinkAttachment(link.getId(), link.getUrl());
    }

    @Override
    protected LinkAttachment applySafe(LinkModel link) {
        String url = link.getUrl();
        LinkType linkType = LinkType.getLinkType(url);
        switch (linkType) {
            case EXTERNAL:
                return externalLinkAttachment(link);
            case INTERNAL:
                try {
                    // Any "?" anywhere in the URL takes this path, so the link stays internal with
                    // a null item id and is never passed to the token parser.
                    boolean isJustContextPreviewUrl = url.contains("?");
                    if (isJustContextPreviewUrl) {
                        /* urls with a query such as /viewpoll?p88 are not parsed right, so they get no item id */
                        return new InternalLinkAttachment(link.getId(), url, link.getTitle(), null);
                    }
                    HistoryTokenParser parsed = TokenUtilServer.INSTANCE.parse(url);
                    HistoryToken token = parsed.getToken();
                    List<HistoryTokenParser.TokenParam> params = parsed.getParams();
                    // A parsed URL needs both a recognised token and at least one parameter.
                    // Otherwise the link is treated as external, just like a parse failure below.
                    if (token != null && params.size() > 0) {
                        Optional<GlobalId> extractedId = token.accept(new InternalLinkExtractorVisitor(params));
                        // orNull passes a null item id when the visitor finds none, for example
                        // for a token type other than entity or profile.
                        return new InternalLinkAttachment(link.getId(), url, link.getTitle(), extractedId.orNull());
                    } else {
                        // we cannot generate InternalLinks for urls without a token or params
                        return externalLinkAttachment(link);
                    }
                } catch (TokenUtil.TokenParseException e) {
                    // Log some info
                    LOG.warn(String.format("Failed to create internal link for url %s. Treating link as external link", url), e);
                    // And return external link
                    return externalLinkAttachment(link);
                }
            case MAILTO:
                return new MailToLinkAttachment(link.getId(), url);
            default:
                // Reached only for a LinkType constant that this switch does not list.
                throw new UnsupportedOperationException("missing case for " + linkType); //$NON-NLS-1$
        }
    }
}
