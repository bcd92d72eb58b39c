package de.braretix.onx.multiwiki.presentation.client.ui.views;

import com.google.gwt.user.client.ui.HasVisibility;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * View for the MultiWiki TOC.
 */
@ParametersAreNonnullByDefault
public interface MultiWikiTOCView extends IsWidget, HasVisibility {

    /**
     * Two selection callbacks, one per TOC kind: headline entries report a section id plus a
     * heading index, section entries report a section index only.
     */
    @ParametersAreNonnullByDefault
    interface Presenter {

        void onEntrySelected(MultiWikiSectionId sectionId, int index);

        void onEntrySelected(int sectionIndex);

    }

    /**
     * @param headline
     *            the headline's content, may be empty string
     * @param sectionIndex
     *            the zero-based section index
     */
    void addSection(String headline, int sectionIndex);

    /**
     * @param headline
     *            the headline's content
     * @param sectionId
     *            the backing section's id
     * @param index
     *            the zero-based nested headline index
     * @param indent
     *            the the indent level (which depends on the header number, e.g. h3 vs. h2)
     */
    void addSection(String headline, MultiWikiSectionId sectionId, int index, short indent);

    /**
     * Removes all entries; adding entries again afterwards rebuilds the list from scratch.
     */
    void clear();

}
