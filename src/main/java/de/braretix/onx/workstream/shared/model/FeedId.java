package de.braretix.onx.workstream.shared.model;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.StringItemId;

import javax.annotation.Nonnull;

/**
 * The id of a feed, the workstream of an app (e.g. of the social app); it is the id of the app.
 */
public class FeedId extends StringItemId {

    private static final long serialVersionUID = 1L;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    public FeedId() {
    }

    /**
     * The feed id reuses the string id of the app, so getAppId can rebuild an equal AppId from it.
     */
    public FeedId(@Nonnull final AppId appId) {
        super(appId.getId());
    }

    /**
     * @return the app whose feed this is
     */
    @Nonnull
    public AppId getAppId() {
        // Builds a new AppId from the stored string on each call; no AppId instance is kept.
        return new AppId(getId());
    }

    @Override
    public ItemType getType() {
        return ItemType.FEED;
    }

    @Override
    public <T> T accept(final ItemIdVisitor<T> v) {
        return v.visit(this);
    }
}
