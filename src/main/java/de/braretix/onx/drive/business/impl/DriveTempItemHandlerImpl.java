package de.braretix.onx.drive.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.drive.business.DriveTempItemHandler;
import de.braretix.onx.drive.business.model.DriveTempItem;
import de.braretix.onx.drive.shared.model.DriveTempId;

import org.springframework.stereotype.Service;

/**
 * Implementation of {@link DriveTempItemHandler}: the temporary files are kept by the drive service, so every id stands for an item.
 */
@Service
public class DriveTempItemHandlerImpl implements DriveTempItemHandler {

    @Override
    public ImmutableMap<DriveTempId, DriveTempItem> getByIds(final ImmutableSet<DriveTempId> ids) {
        // No lookup happens: one item is made per given id, and an empty set gives an empty map.
        // The copy turns the lazy view into a fixed map.
        return ImmutableMap.copyOf(Maps.asMap(ids, DriveTempItem::new));
    }
}
