/*
 * Visitor over every kind of menu link, each method returning a non-null R. Fixed links get one
 * method per kind and arrive as S. Deprecated entity-type links share one method that also
 * receives their EntityType. Custom, my-contents, all-entities and my-subscribed-pages links
 * arrive as their own C, MC, AE and MSP types.
 */
package de.braretix.onx.menu.shared.model;

import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface MenuLinkVisitor<R, S extends HasStaticMenuLink, C, MC, MSP, AE>
{

    @Nonnull
    R visitStartPage(@Nonnull S staticMenuLink);

    @Nonnull
    R visitProfile(@Nonnull S staticMenuLink);

    @Nonnull
    R visitContacts(@Nonnull S staticMenuLink);

    @Nonnull
    R visitAlbums(@Nonnull S staticMenuLink);

    @Nonnull
    R visitMyContent(@Nonnull S staticMenuLink);

    @Nonnull
    R visitMyDrafts(@Nonnull S staticMenuLink);

    @Nonnull
    R visitMyDraftsAutoHide(@Nonnull S staticMenuLink);

    @Nonnull
    R visitMyDocuments(@Nonnull S staticMenuLink);

    @Nonnull
    R visitMyMicroblogPostings(@Nonnull S staticMenuLink);

    @Nonnull
    R visitRootEntityHierarchy(@Nonnull S staticMenuLink);

    /**
     * All deprecated entries come through here and differ only in the EntityType they pass.
     */
    @Nonnull
    R visitDeprecatedEntityTypeLink(@Nonnull EntityType entityType, @Nonnull S staticMenuLink);

    @Nonnull
    R visitCustomLink(@Nonnull C customLink);

    @Nonnull
    R visitMyContentsLink(@Nonnull MC myContentsLink);

    @Nonnull
    R visitAllEntitiesLink(@Nonnull AE allEntitiesLink);

    @Nonnull
    R visitMySubscribedPagesLink(@Nonnull MSP mySubscribedLink);
}
