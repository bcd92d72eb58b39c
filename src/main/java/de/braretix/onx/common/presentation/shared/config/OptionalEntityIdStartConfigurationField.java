/*
 * Start-configuration fields that hold an optional entity id under the given names. Blank text, or
 * text that EntityId.parse turns into null, gives absent. An absent value is written as an empty
 * string and a present one as its numeric id, so absent round-trips through "" back to absent.
 */
package de.braretix.onx.common.presentation.shared.config;

import com.google.common.base.Optional;

import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

public enum OptionalEntityIdStartConfigurationField implements StartConfigurationField<Optional<EntityId>> {
    CURRENT_LAYOUT_ENTITY_ID("currentLayoutEntityId"),
    DOMAIN_ENTITY_ID("domainEntityId");

    private final String _name;

    private OptionalEntityIdStartConfigurationField(@Nonnull final String name) {
        _name = name;
    }

    @Override
    public Optional<EntityId> convertFromString(final String text) {
        if (StringUtil.isBlank(text)) {
            return Optional.absent();
        }

        return Optional.fromNullable(EntityId.parse(text));
    }

    @Override
    public String convertToString(final Optional<EntityId> value) {
        return value.isPresent() ? Long.toString(value.get().getId()) : "";
    }

    @Override
    public String getName() {
        return _name;
    }
}
