package de.braretix.onx.common.shared.util;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Recognizes links to entities.
 */
public final class EntityLinkUtil {

    private EntityLinkUtil() {
        // utility class
    }

    /**
     * @param href the target of a link, e.g. "#entity.42" or a URL of the web client
     * @return the entity the link leads to, or null if it is no entity link
     */
    @CheckForNull
    public static EntityId parseEntityLink(@Nullable final String href, @Nonnull final TokenUtil tokenUtil) {
        // Only an href containing the hash separator reaches the parser; a plain path or external
        // URL returns null without parsing.
        if (href == null || href.indexOf(AbstractTokenUtil.HASH_SEPARATOR) < 0) {
            return null;
        }
        try {
            final HistoryTokenParser parsed = tokenUtil.parse(href);
            if (parsed.getToken() != HistoryToken.ENTITY || parsed.getParams().isEmpty()) {
                return null;
            }
            // An empty first parameter gives null here. A non-numeric one throws
            // NumberFormatException, which is caught below.
            final Long id = parsed.getParams().get(0).asLong();
            return id == null ? null : new EntityId(id.longValue());
        } catch (final TokenUtil.TokenParseException e) {
            return null;
        } catch (final NumberFormatException e) {
            return null;
        }
    }
}
