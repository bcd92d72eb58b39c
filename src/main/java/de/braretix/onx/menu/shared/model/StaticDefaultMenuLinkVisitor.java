/*
 * Base visitor that funnels the fixed link kinds into one abstract visitStatic, so a subclass
 * handles them uniformly. A subclass still implements the deprecated-entity-type, custom,
 * my-contents, all-entities and my-subscribed-pages methods itself. Nine of the ten forwarding
 * methods are final.
 */
package de.braretix.onx.menu.shared.model;

import javax.annotation.Nonnull;

public abstract class StaticDefaultMenuLinkVisitor<R, S extends HasStaticMenuLink, T, MC, MSP, AE>
    implements MenuLinkVisitor<R, S, T, MC, MSP, AE>
{

    /**
     * Receives the same S value the visit method got, unchanged, whichever fixed kind it came
     * from.
     */
    @Nonnull
    protected abstract R visitStatic(@Nonnull final S staticMenuLink);


    @Override
    public final R visitStartPage(final S staticMenuLink)
    {
        return visitStatic(staticMenuLink);
    }


    @Override
    public final R visitProfile(final S staticMenuLink)
    {
        return visitStatic(staticMenuLink);
    }


    @Override
    public final R visitContacts(final S staticMenuLink)
    {
        return visitStatic(staticMenuLink);
    }


    @Override
    public final R visitAlbums(final S staticMenuLink)
    {
        return visitStatic(staticMenuLink);
    }


    @Override
    public final R visitMyContent(final S staticMenuLink)
    {
        return visitStatic(staticMenuLink);
    }


    @Override
    public final R visitMyDrafts(final S staticMenuLink)
    {
        return visitStatic(staticMenuLink);
    }


    @Override
    public final R visitMyDraftsAutoHide(final S staticMenuLink)
    {
        return visitStatic(staticMenuLink);
    }


    @Override
    public final R visitMyDocuments(final S staticMenuLink)
    {
        return visitStatic(staticMenuLink);
    }


    @Override
    public final R visitMyMicroblogPostings(final S staticMenuLink)
    {
        return visitStatic(staticMenuLink);
    }


    /**
     * Unlike the other forwards this one is not final, so a subclass may give the root entity
     * hierarchy link its own result.
     */
    @Override
    public R visitRootEntityHierarchy(final S staticMenuLink)
    {
        return visitStatic(staticMenuLink);
    }

}
