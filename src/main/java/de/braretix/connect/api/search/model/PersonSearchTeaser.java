/*
 * Search teaser for a person, built from a PersonSearchResultBadgeModel. The id, name and modify
 * date are read from the model; the type is fixed to the PROFILE item type name and the app to the
 * people core app. The image values and the field map come from the caller.
 */
package de.braretix.connect.api.search.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.searchnew.shared.model.PersonSearchResultBadgeModel;

import javax.annotation.Nullable;

public class PersonSearchTeaser extends GenericSearchTeaser {

    private final boolean _blocked;
    private final boolean _activated;

    public PersonSearchTeaser(final PersonSearchResultBadgeModel personSearchResultBadgeModel,
        final @Nullable String imageUrl, final @Nullable String imageUrlPattern,
        final ImmutableMap<String, ImmutableList<String>> fields) {
        // asProfileId turns the model id into a value GenericSearchTeaser accepts as an ItemId;
        // the model must be non-null, since its methods are called before anything else.
        super(personSearchResultBadgeModel.getId().asProfileId(),
            ItemType.PROFILE.name(),
            personSearchResultBadgeModel.getName(),
            imageUrl,
            imageUrlPattern, personSearchResultBadgeModel.getModifyDate(),
            fields,
            CoreApp.PEOPLE.getAppId());
        // The blocked and active flags are read once here, so later changes to the model are not
        // reflected.
        _blocked = personSearchResultBadgeModel.isBlocked();
        _activated = personSearchResultBadgeModel.isActive();
    }

    public boolean isBlocked() {
        return _blocked;
    }

    public boolean isActivated() {
        return _activated;
    }
}
