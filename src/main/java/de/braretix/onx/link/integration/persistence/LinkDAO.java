/*
 * Persistence contract for links: inserting a model yields the new link's id, and a batch lookup
 * returns the stored links keyed by their ids.
 */
package de.braretix.onx.link.integration.persistence;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.link.shared.model.LinkId;
import de.braretix.onx.link.shared.server.model.LinkModel;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Stores the links.
 */
@ParametersAreNonnullByDefault
public interface LinkDAO {

    @Nonnull
    LinkId insertLink(LinkModel link);

    @Nonnull
    ImmutableMap<LinkId, LinkModel> getLinksByIds(Set<LinkId> ids);
}
