/*
 * Enumerates the fixed menu link kinds and dispatches each one to its visitor method. Every
 * constant overrides accept to call the matching MenuLinkVisitor method, while the deprecated ones
 * all call visitDeprecatedEntityTypeLink with their own EntityType. The one-argument accept passes
 * the constant itself as the link, and getStaticMenuLink returns it, so the enum is its own
 * HasStaticMenuLink. nonDeprecated filters the constants against the DEPRECATED set.
 */
package de.braretix.onx.menu.shared.model;

import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterators;

import de.braretix.onx.container.shared.model.EntityType;

import java.util.Iterator;

import javax.annotation.Nonnull;

public enum StaticMenuLink implements HasStaticMenuLink
{
    /**
     * Each constant body only forwards to one visitor method; because accept is abstract, any new
     * constant must supply such a body.
     */
    STARTPAGE
    {
        @Override
        public <R, S extends HasStaticMenuLink> R accept(final MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor,
            final S staticMenuLink)
        {
            return visitor.visitStartPage(staticMenuLink);
        }
    },
    PROFILE
    {
        @Override
        public <R, S extends HasStaticMenuLink> R accept(final MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor,
            final S staticMenuLink)
        {
            return visitor.visitProfile(staticMenuLink);
        }
    },
    CONTACTS
    {
        @Override
        public <R, S extends HasStaticMenuLink> R accept(final MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor,
            final S staticMenuLink)
        {
            return visitor.visitContacts(staticMenuLink);
        }
    },
    ALBUMS
    {
        @Override
        public <R, S extends HasStaticMenuLink> R accept(final MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor,
            final S staticMenuLink)
        {
            return visitor.visitAlbums(staticMenuLink);
        }
    },
    MY_CONTENT
    {
        @Override
        public <R, S extends HasStaticMenuLink> R accept(final MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor,
            final S staticMenuLink)
        {
            return visitor.visitMyContent(staticMenuLink);
        }
    },
    MY_DRAFTS
    {
        @Override
        public <R, S extends HasStaticMenuLink> R accept(final MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor,
                                                         final S staticMenuLink)
        {
            return visitor.visitMyDrafts(staticMenuLink);
        }
    },
    MY_DRAFTS_AUTO_HIDE
    {
        @Override
        public <R, S extends HasStaticMenuLink> R accept(final MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor,
                                                         final S staticMenuLink)
        {
            return visitor.visitMyDraftsAutoHide(staticMenuLink);
        }
    },
    MY_DOCUMENTS
    {
        @Override
        public <R, S extends HasStaticMenuLink> R accept(final MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor,
            final S staticMenuLink)
        {
            return visitor.visitMyDocuments(staticMenuLink);
        }
    },
    MY_MICROBLOG_POSTINGS
    {
        @Override
        public <R, S extends HasStaticMenuLink> R accept(final MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor,
            final S staticMenuLink)
        {
            return visitor.visitMyMicroblogPostings(staticMenuLink);
        }
    },
    ROOT_ENTITY_HIERARCHY
    {
        @Override
        public <R, S extends HasStaticMenuLink> R accept(final MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor,
            final S staticMenuLink)
        {
            return visitor.visitRootEntityHierarchy(staticMenuLink);
        }
    },
    /**
     * From here on every constant is deprecated and has no visitor method of its own; each maps to
     * the EntityType of the same name and goes through visitDeprecatedEntityTypeLink.
     */
    @Deprecated
    NETWORK
        {
            @Override
            public <R, S extends HasStaticMenuLink> R accept(final MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor,
                final S staticMenuLink)
            {
                // A visitor tells the deprecated kinds apart by the EntityType argument; for
                // NETWORK it receives EntityType.NETWORK together with the link it was given.
                return visitor.visitDeprecatedEntityTypeLink(EntityType.NETWORK, staticMenuLink);
            }
        },
    @Deprecated
    GROUP
        {
            @Override
            public <R, S extends HasStaticMenuLink> R accept(final MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor,
                final S staticMenuLink)
            {
                return visitor.visitDeprecatedEntityTypeLink(EntityType.GROUP, staticMenuLink);
            }
        },
    @Deprecated
    WIKI
        {
            @Override
            public <R, S extends HasStaticMenuLink> R accept(final MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor,
                final S staticMenuLink)
            {
                return visitor.visitDeprecatedEntityTypeLink(EntityType.WIKI, staticMenuLink);
            }
        },
    @Deprecated
    APPOINTMENT
        {
            @Override
            public <R, S extends HasStaticMenuLink> R accept(final MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor,
                final S staticMenuLink)
            {
                return visitor.visitDeprecatedEntityTypeLink(EntityType.APPOINTMENT, staticMenuLink);
            }
        },
    @Deprecated
    PUBLICATION
        {
            @Override
            public <R, S extends HasStaticMenuLink> R accept(final MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor,
                final S staticMenuLink)
            {
                return visitor.visitDeprecatedEntityTypeLink(EntityType.PUBLICATION, staticMenuLink);
            }
        },
    @Deprecated
    TOPIC
        {
            @Override
            public <R, S extends HasStaticMenuLink> R accept(final MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor,
                final S staticMenuLink)
            {
                return visitor.visitDeprecatedEntityTypeLink(EntityType.TOPIC, staticMenuLink);
            }
        },
    @Deprecated
    PARTNERSITE
        {
            @Override
            public <R, S extends HasStaticMenuLink> R accept(final MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor,
                    final S staticMenuLink)
            {
                return visitor.visitDeprecatedEntityTypeLink(EntityType.PARTNERSITE, staticMenuLink);
            }
        },
    @Deprecated
    ARTICLE
        {
            @Override
            public <R, S extends HasStaticMenuLink> R accept(final MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor,
                    final S staticMenuLink)
            {
                // ARTICLE closes the constant list; like every deprecated constant it must also
                // appear in DEPRECATED below to be hidden by nonDeprecated.
                return visitor.visitDeprecatedEntityTypeLink(EntityType.ARTICLE, staticMenuLink);
            }
        };

    private static final ImmutableSet<StaticMenuLink> DEPRECATED = ImmutableSet
            .of(NETWORK, GROUP, WIKI, APPOINTMENT, PUBLICATION, TOPIC, PARTNERSITE, ARTICLE);

    /**
     * Generic over S so a caller can pass any HasStaticMenuLink, such as an object wrapping this
     * constant, and get it back in the visitor call; the constant only decides which visitor
     * method runs.
     */
    @Nonnull
    public abstract <R, S extends HasStaticMenuLink> R accept(
            @Nonnull MenuLinkVisitor<R, S, ?, ?, ?, ?> visitor,
            @Nonnull S staticMenuLink);

    /**
     * Convenience form where the constant itself is the link, so S is fixed to StaticMenuLink; for
     * example PROFILE.accept(v) calls v.visitProfile(PROFILE).
     */
    @Nonnull
    public <R> R accept(@Nonnull MenuLinkVisitor<R, StaticMenuLink, ?, ?, ?, ?> visitor)
    {
        return accept(visitor, this);
    }

    /**
     * Walks values() in declaration order and skips members of DEPRECATED lazily while iterating,
     * so it yields the ten constants from STARTPAGE through ROOT_ENTITY_HIERARCHY; the returned
     * iterator is read-only.
     */
    @Nonnull
    public static Iterator<StaticMenuLink> nonDeprecated()
    {
        return Iterators.filter(Iterators.forArray(StaticMenuLink.values()), Predicates.not(Predicates.in(DEPRECATED)));
    }

    /**
     * Returning this lets code that takes a HasStaticMenuLink accept a plain constant.
     */
    @Override
    public StaticMenuLink getStaticMenuLink()
    {
        return this;
    }
}
