package de.braretix.onx.drive.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.drive.business.DriveShareItemHandler;
import de.braretix.onx.drive.business.model.DriveShareItem;
import de.braretix.onx.drive.shared.model.DriveShareId;

import org.springframework.stereotype.Service;

/**
 * Implementation of {@link DriveShareItemHandler}: the shares are kept by the drive service, which checks the access to them, so every id stands for an item.
 */
@Service
public class DriveShareItemHandlerImpl implements DriveShareItemHandler {

    @Override
    public ImmutableMap<DriveShareId, DriveShareItem> getByIds(final ImmutableSet<DriveShareId> ids) {
        // No lookup happens: one item is made per given id, and an empty set gives an empty map.
        // The copy turns the lazy view into a fixed map.
        return ImmutableMap.copyOf(Maps.asMap(ids, DriveShareItem::new));
    }
}
