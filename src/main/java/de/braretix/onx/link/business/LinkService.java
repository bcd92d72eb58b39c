package de.braretix.onx.link.business;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.link.shared.model.LinkId;
import de.braretix.onx.link.shared.server.model.LinkModel;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The links attached to workstream messages.
 */
@ParametersAreNonnullByDefault
public interface LinkService {

    /**
     * Stores a new link.
     *
     * @return the id of the link
     */
    @Nonnull
    LinkId saveLink(String url, @Nullable String title);

    /**
     * @return the links with the given ids, for those that exist
     */
    @Nonnull
    ImmutableMap<LinkId, LinkModel> getByIds(Set<LinkId> ids);
}
