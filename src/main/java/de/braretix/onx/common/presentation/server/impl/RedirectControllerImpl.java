/*
 * Looks up where a migrated item now lives. The origin string id is mapped through the migration
 * DAO to a new ItemId, and for drive documents the parent id of that item is added; the result is
 * null when the origin id has no migration record.
 */
package de.braretix.onx.common.presentation.server.impl;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.presentation.shared.RedirectController;
import de.braretix.onx.common.presentation.shared.model.RedirectTarget;
import de.braretix.onx.container.shared.model.DefaultItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.drive.business.DriveDocumentItemService;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.migration.integration.persistence.MigratedItemDAO;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class RedirectControllerImpl implements RedirectController {
    private final MigratedItemDAO _migratedItemDao;
    private final DriveDocumentItemService _driveDocumentItemService;

    @Autowired
    public RedirectControllerImpl(
            final MigratedItemDAO migratedItemDao,
            final DriveDocumentItemService driveDocumentService) {
        _migratedItemDao = migratedItemDao;
        _driveDocumentItemService = driveDocumentService;
    }

    /**
     * The visitor reads _driveDocumentItemService when visit runs, not when it is created, so it
     * works even though this initialiser runs before the constructor body assigns that field.
     */
    private final ItemIdVisitor<Optional<ItemId>> _parentItemResolver =
            new DefaultItemIdVisitor<Optional<ItemId>>() {
                @Override
                public Optional<ItemId> visitDefault(final ItemId entityId) {
                    return Optional.absent();
                }

                @Override
                public Optional<ItemId> visit(final DriveDocumentId entityId) {
                    // An id the service does not return gives a null item and so an absent parent;
                    // non-drive ids get absent from visitDefault.
                    final DriveDocumentItem driveItem = _driveDocumentItemService
                            .getAnyByIds(ImmutableSet.of(entityId))
                            .get(entityId);
                    return Optional.fromNullable(driveItem).transform(DriveDocumentItem::getParentId);
                }
            };

    @Override
    public RedirectTarget getRedirectinfo(final String originStringId) {
        // The DAO takes a set and returns a map, so the single id is wrapped and then looked up by
        // key; a missing key yields null.
        final ItemId targetId = _migratedItemDao.getMigrationsByIds(ImmutableSet.of(originStringId))
                .get(originStringId);

        return targetId == null
                ? null
                : new RedirectTarget(targetId, _parentItemResolver.apply(targetId));
    }
}
