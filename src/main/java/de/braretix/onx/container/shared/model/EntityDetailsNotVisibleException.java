/*
 * Models the restricted answer when the user may not read an entity's details. It is a service
 * exception that still implements EntityDetailsPublicData, so a view can render it like full
 * details. Each EntityInfo getter delegates to the placeholder info, while the actions,
 * subscription and membership are held in their own fields. The message names the entity by the
 * placeholder's id.
 */
package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.like.shared.model.SubscriptionStatus;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Thrown when the user may not read the details of an entity. It carries what he may still know
 * of it (a placeholder info, his actions, subscription and membership), so a restricted view can
 * be shown.
 */
public class EntityDetailsNotVisibleException extends ServiceException implements EntityDetailsPublicData {

    private static final long serialVersionUID = 1L;

    /**
     * Source of all EntityInfo data. The public constructor reads its id for the message, so it
     * must not be null there.
     */
    private EntityInfo _placeholder;
    private ImmutableSet<Action> _may;
    private SubscriptionStatus _subscriptionStatus;
    private MyMemberStatus _myMemberStatus;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected EntityDetailsNotVisibleException() {
        super();
    }

    public EntityDetailsNotVisibleException(@Nonnull final EntityInfo placeholder, @Nonnull final ImmutableSet<Action> may,
            @Nullable final SubscriptionStatus subscriptionStatus, @Nullable final MyMemberStatus myMemberStatus) {
        // The id is read before any field is set, so a null placeholder throws
        // NullPointerException here. The message is "The details of ", then the id's string form,
        // then " are not visible".
        super("The details of " + placeholder.getId() + " are not visible");
        _placeholder = placeholder;
        _may = may;
        _subscriptionStatus = subscriptionStatus;
        _myMemberStatus = myMemberStatus;
    }

    @Override
    public EntityId getId() {
        return _placeholder.getId();
    }

    @Override
    public EntityType getType() {
        return _placeholder.getType();
    }

    @Override
    public String getName() {
        return _placeholder.getName();
    }

    @Override
    public boolean isVisible() {
        // Passes on whatever the placeholder reports; the exception itself does not force false.
        return _placeholder.isVisible();
    }

    @Override
    public String getLogo() {
        return _placeholder.getLogo();
    }

    @Override
    public String getIcon() {
        return _placeholder.getIcon();
    }

    @Override
    public String getSlideshowImage() {
        return _placeholder.getSlideshowImage();
    }

    @Override
    public DateWithoutTimezone getStartAt() {
        return _placeholder.getStartAt();
    }

    @Override
    public DateWithoutTimezone getEndAt() {
        return _placeholder.getEndAt();
    }

    @Override
    public TimeZone getTimeZone() {
        return _placeholder.getTimeZone();
    }

    @Override
    public String getLocation() {
        return _placeholder.getLocation();
    }

    @Override
    public EntityMemberWorkflow getMemberWorkflow() {
        return _placeholder.getMemberWorkflow();
    }

    @Override
    public CoreApp getApp() {
        return _placeholder.getApp();
    }

    @Override
    public TenantId getTenantId() {
        return _placeholder.getTenantId();
    }

    @Override
    public ImmutableSet<Action> getMay() {
        // Returns the set given to the constructor as it is; it is null only after the
        // serialization constructor.
        return _may;
    }

    @Override
    public SubscriptionStatus getSubscriptionStatus() {
        return _subscriptionStatus;
    }

    @Override
    public MyMemberStatus getMyMemberStatus() {
        return _myMemberStatus;
    }
}
