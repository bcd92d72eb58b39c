package de.braretix.onx.multiwiki.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.container.business.EntityModuleHandler;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiClientModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionEditModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionSectionId;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersionSection;

import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The multi wikis (wiki modules of entities made of sections with their own read permissions) and
 * their versions.
 */
@ParametersAreNonnullByDefault
public interface MultiWikiService extends EntityModuleHandler {

    /**
     * @return the multi wiki of the entity
     * @throws InvalidIDException
     *           if the entity has no multi wiki
     */
    @Nonnull
    MultiWikiId getWikiIdByParentId(EntityId entityId) throws InvalidIDException;

    /**
     * @return the current version of the multi wiki, null if it has no version yet
     */
    @CheckForNull
    MultiWikiVersionId getCurrentWikiVersionId(MultiWikiId wikiId, AuthorizationCheckContextWithUserId authorizationContext);

    /**
     * @param viewAsRole
     *          the name of the role as which the wiki is shown, null for the user's own view
     * @return the current version with the sections the user (or the role) may read
     * @throws InvalidIDException
     *           if there is no such multi wiki
     */
    @Nonnull
    MultiWikiClientModel getCurrentWiki(MultiWikiId wikiId, @Nullable String viewAsRole, AuthorizationContext authorizationContext)
            throws InvalidIDException;

    /**
     * Saves a new version of the multi wiki with the given sections.
     *
     * @param currentVersionId
     *          the version the changes are based on
     * @throws InvalidIDException
     *           if there is no such multi wiki
     */
    @Nonnull
    MultiWikiVersionId saveMultiWiki(MultiWikiId wikiId, @Nullable MultiWikiVersionId currentVersionId,
            ImmutableList<MultiWikiSectionEditModel> sections, AuthorizationContext authorizationContext) throws InvalidIDException;

    /**
     * Saves a new version of the multi wiki with the sections of an older version.
     *
     * @return the id of the new version
     */
    @CheckForNull
    MultiWikiVersionId restoreVersion(MultiWikiId wikiId, @Nullable MultiWikiVersionId currentVersionId,
            MultiWikiVersionId versionToRestore, AuthorizationCheckContextWithUserId authorizationContext);

    /**
     * @return the sections of the current versions of the multi wikis of the entities
     */
    @Nonnull
    ImmutableListMultimap<EntityId, MultiWikiVersionSection> getCurrentPublishedSections(Set<EntityId> entityIds);

    /**
     * @return for each section, the path of the configuration that decides whether it may be read
     */
    @Nonnull
    ImmutableMap<MultiWikiVersionSectionId, Path> getPathsForWikiSectionRead(
            Map<MultiWikiVersionSectionId, MultiWikiVersionSection> sections);

    /**
     * @return whether the user may read the first section of the multi wiki of the entity
     */
    boolean isFirstMultiWikiSectionVisible(EntityId entityId, AuthorizationCheckContextWithLocale authorizationContext);

    /**
     * @return a HTML comparison of the two versions, showing what changed
     */
    @Nonnull
    String getCompareData(AuthorizationContext authorizationContext, MultiWikiVersionId firstVersionId,
            MultiWikiVersionId secondVersionId);

    /**
     * @return the sections of the version that the user may read, as HTML
     */
    @Nonnull
    String getMultiWikiVersionAsHtml(AuthorizationContext authorizationContext, MultiWikiVersionId versionId);
}
