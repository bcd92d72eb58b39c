package de.braretix.onx.common.presentation.client.ui.teasers;

import com.google.gwt.user.client.ui.HasWidgets;

import javax.annotation.Nonnull;

/**
 * Presenter für Teaser, die diese dynamisch erzeugen und anzeigen können.
 */
public interface TeaserPresenter {

    /**
     * Zeigt den Teaser im übergebenen Container an.
     */
    void show(@Nonnull HasWidgets container);
}
