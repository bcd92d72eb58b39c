/*
 * Models what a desktop history token resolved to: a ResolvedDesktopHistoryTokenType plus an
 * optional resource Id. Types that need no id are served by the shared constants below, which are
 * built through the private one-argument constructor. Callers that need an id use the public
 * constructor. AnchorToken fixes the type to RESOURCE and adds anchor data. Subclasses extend the
 * text form by appending to toStringHelper rather than rebuilding it.
 */
package de.braretix.onx.mobile.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.Id;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A model class for a resolved history token.
 */
@ParametersAreNonnullByDefault
public class ResolvedDesktopHistoryToken {
    /**
     * These shared instances carry a null resource id. The class defines no equals, so a
     * separately built token of the same type is a different object and is not equal to these;
     * checks should compare getType().
     */
    public static final ResolvedDesktopHistoryToken STARTPAGE = new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.STARTPAGE);
    public static final ResolvedDesktopHistoryToken HOME = new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.HOME);
    public static final ResolvedDesktopHistoryToken NOTIFICATION_CENTER = new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.NOTIFICATION_CENTER);
    public static final ResolvedDesktopHistoryToken NOT_SUPPORTED = new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.NOT_SUPPORTED);
    public static final ResolvedDesktopHistoryToken INVALID = new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.INVALID);
    public static final ResolvedDesktopHistoryToken ALL_ENTITIES = new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.ALL_ENTITIES);
    public static final ResolvedDesktopHistoryToken FEED = new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.FEED);
    public static final ResolvedDesktopHistoryToken EVENTS = new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.EVENTS);
    public static final ResolvedDesktopHistoryToken CHANNELS = new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.CHANNELS);
    public static final ResolvedDesktopHistoryToken WIKI = new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.WIKI);
    public static final ResolvedDesktopHistoryToken SHARES = new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.SHARES);
    public static final ResolvedDesktopHistoryToken NEWS_FEED = new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.NEWS_FEED);
    public static final ResolvedDesktopHistoryToken NEWS_CHANNELS = new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.NEWS_CHANNELS);
    public static final ResolvedDesktopHistoryToken PEOPLE_GROUPS = new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.PEOPLE_GROUPS);
    public static final ResolvedDesktopHistoryToken PEOPLE_USERS = new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.PEOPLE_USERS);
    public static final ResolvedDesktopHistoryToken PEOPLE_BIRTHDAYS = new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.PEOPLE_BIRTHDAYS);

    private final ResolvedDesktopHistoryTokenType _type;
    /**
     * Null for every shared constant and whenever a caller passes null; getResourceId reports it
     * unchanged.
     */
    private final Id _resourceId;


    /**
     * @param type the type
     * @param id   the id
     */
    public ResolvedDesktopHistoryToken(final ResolvedDesktopHistoryTokenType type, @Nullable final Id id) {
        this._type = type;
        this._resourceId = id;
    }

    /**
     * @param type the type
     */
    private ResolvedDesktopHistoryToken(final ResolvedDesktopHistoryTokenType type) {
        // Delegates with a null id. Being private, this constructor is reachable only from code
        // inside this class body, including the constants and the nested AnchorToken.
        this(type, null);
    }

    /**
     * Returns the type.
     *
     * @return the type
     */
    @Nonnull
    public ResolvedDesktopHistoryTokenType getType() {
        return _type;
    }

    /**
     * Returns the resource id.
     *
     * @return the resource id
     */
    @CheckForNull
    public Id getResourceId() {
        return _resourceId;
    }

    @Override
    public String toString() {
        // Routes through toStringHelper so the output format lives in one place; AnchorToken and
        // ResolvedDesktopHistoryTokenWithAnchor override toString to add their own fields to the
        // same helper.
        return toStringHelper().toString();
    }

    @Nonnull
    protected MoreObjects.ToStringHelper toStringHelper() {
        // For the HOME constant this yields ResolvedDesktopHistoryToken{type=HOME,
        // resourceId=null}. The name comes from the runtime class, so subclasses show their own
        // simple name.
        return MoreObjects.toStringHelper(this)
                .add("type", _type)
                .add("resourceId", _resourceId);
    }

    /**
     * Points to an entity resource with an optional anchor inside it. The id is typed as EntityId,
     * narrower than the Id the parent accepts, and the type is always RESOURCE.
     */
    @ParametersAreNonnullByDefault
    public static class AnchorToken extends ResolvedDesktopHistoryToken {
        /**
         * The anchor
         */
        private final String _anchor;
        /**
         * The entity components of the anchor
         */
        private final ImmutableSet<String> _anchorEntityComponents;

        /**
         * @param id                      the id
         * @param anchor                  the anchor
         * @param anchorEntityComponents  the entity components of the anchor
         */
        public AnchorToken(final EntityId id, @Nullable final String anchor, @Nullable final ImmutableSet<String> anchorEntityComponents) {
            super(ResolvedDesktopHistoryTokenType.RESOURCE, id);
            this._anchor = anchor;
            // Stored as given and possibly null; being an ImmutableSet, its contents cannot change
            // after construction.
            this._anchorEntityComponents = anchorEntityComponents;
        }

        /**
         * Returns the anchor.
         *
         * @return the anchor
         */
        @CheckForNull
        public String getAnchor() {
            return _anchor;
        }

        /**
         * Returns the entity components of the anchor.
         *
         * @return the entity components of the anchor
         */
        @CheckForNull
        public ImmutableSet<String> getAnchorEntityComponents() {
            return _anchorEntityComponents;
        }

        @Override
        public String toString() {
            // Appends anchor and components after the parent's type and resourceId, giving e.g.
            // AnchorToken{type=RESOURCE, resourceId=..., anchor=...,
            // anchorEntityComponents=[...]}.
            return toStringHelper()
                .add("anchor", _anchor).add("anchorEntityComponents", _anchorEntityComponents)
                .toString();
        }
    }

}
