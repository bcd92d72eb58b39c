package de.braretix.onx.common.deletion;

import de.braretix.onx.container.shared.model.ItemId;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Deletes items together with everything that depends on them, inside a running deletion.
 */
public interface CascadeDeleteService {

    /**
     * Lets every {@link DeletionHandler} delete what depends on the items.
     */
    void cascadeDelete(@Nonnull Set<? extends ItemId> parentIds, @Nonnull DeletionContext deletionContext);
}
