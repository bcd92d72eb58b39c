/*
 * Turns each deleted profile into the start page of the same person. It hands these start pages to
 * the cascade delete service with the same deletion context, so their own dependents are deleted
 * in the same run.
 */
package de.braretix.onx.person.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.deletion.CascadeDeleteService;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.StartpageId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.business.StartpageItemDeletionHandler;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link StartpageItemDeletionHandler}: with a profile its start page goes, and
 * the deletion cascades to the items on the start page.
 */
@Service
public class StartpageItemDeletionHandlerImpl implements StartpageItemDeletionHandler {

    /**
     * Injected lazily: Spring gives a proxy that looks up the cascade delete service on first use.
     */
    @Autowired
    @Lazy
    private CascadeDeleteService _cascadeDeleteService;

    @Override
    public void handleCascadeDelete(final Set<? extends ItemId> parentIds, final DeletionContext deletionContext) {
        // Parents that are not profiles add nothing, and an empty set skips the nested cascade.
        final ImmutableSet<StartpageId> startpageIds = parentIds.stream()
                .filter(ProfileId.class::isInstance)
                .map(id -> ((ProfileId) id).asPersonId().asStartpageId())
                .collect(ImmutableSet.toImmutableSet());
        if (!startpageIds.isEmpty()) {
            _cascadeDeleteService.cascadeDelete(startpageIds, deletionContext);
        }
    }
}
