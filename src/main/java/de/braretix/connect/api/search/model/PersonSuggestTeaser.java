/*
 * Suggest teaser for a person, built from a PersonSuggest plus caller-supplied image values and
 * DynamicPersonField entries. Like PersonSearchTeaser, it fixes the type to PROFILE and the app to
 * the people core app, and it reads the blocked and active flags once at construction.
 */
package de.braretix.connect.api.search.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class PersonSuggestTeaser extends SuggestTeaser {

    private static final long serialVersionUID = 1L;

    private final ImmutableList<DynamicPersonField> _dynamicFields;
    private final boolean _blocked;
    private final boolean _activated;

    public PersonSuggestTeaser(final @Nonnull PersonSuggest personSuggest,
        final @Nullable String imageUrl, final @Nullable String imageUrlPattern,
        final @Nonnull ImmutableList<DynamicPersonField> dynamicFields) {
        // Unlike in PersonSearchTeaser, the highlighted name also comes from the model; the image
        // values follow appId because of SuggestTeaser's parameter order.
        super(personSuggest.getId().asProfileId(),
            ItemType.PROFILE.name(),
            personSuggest.getName(), personSuggest.getHtmlHighlightedName(),
            CoreApp.PEOPLE.getAppId(), imageUrl, imageUrlPattern);
        // The list is stored by reference, and an empty list is accepted as is.
        _dynamicFields = dynamicFields;
        _blocked = personSuggest.isBlocked();
        // The model's isActive value is exposed through isActivated.
        _activated = personSuggest.isActive();

    }

    @Nonnull
    public ImmutableList<DynamicPersonField> getDynamicFields() {
        return _dynamicFields;
    }

    public boolean isBlocked() {
        return _blocked;
    }

    public boolean isActivated() {
        return _activated;
    }
}
