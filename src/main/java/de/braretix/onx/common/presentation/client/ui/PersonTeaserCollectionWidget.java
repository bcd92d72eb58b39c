/*
 * Lays out person teaser widgets in two rows taken from a UiBinder template. The first three
 * persons added go into row one, and every later person goes into row two. A counter tracks how
 * many persons have been added since the last clear, and clearPersons resets it together with both
 * rows.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.Nonnull;

public class PersonTeaserCollectionWidget extends Composite {

    @UiTemplate("templates/PersonTeaserCollectionWidget.ui.xml")
    interface PersonTeaserCollectionWidgetUiBinder extends UiBinder<HTMLPanel, PersonTeaserCollectionWidget> {
    }

    private static final PersonTeaserCollectionWidgetUiBinder UIBINDER = GWT.create(PersonTeaserCollectionWidgetUiBinder.class);

    private final HTMLPanel _rootPanel;

    @UiField
    Panel _personRow1;

    @UiField
    Panel _personRow2;

    /**
     * Counts persons added since construction or since the last clearPersons. Because it decides
     * the row, it must be reset whenever the rows are cleared.
     */
    private int _count = 0;

    public PersonTeaserCollectionWidget() {
        _rootPanel = UIBINDER.createAndBindUi(this);
        initWidget(_rootPanel);
    }

    public void clearPersons() {
        _count = 0;
        _personRow1.clear();
        _personRow2.clear();
    }

    public void addPerson(@Nonnull final PersonTeaserModel p) {
        addInternal(new PersonTeaserWidget(p));
    }

    public void addPersons(@Nonnull final Iterable<PersonTeaserModel> persons) {
        for (final PersonTeaserModel p : persons) {
            addPerson(p);
        }
    }

    private void addInternal(@Nonnull final Widget w) {
        // Counts 0, 1 and 2 fill row one. The fourth person (count 3) and every one after it go to
        // row two, which has no limit.
        if (_count < 3) {
            _personRow1.add(w);
        } else {
            _personRow2.add(w);
        }
        _count++;
    }

    /**
     * Appends straight to the root panel, outside both rows, and does not change the counter.
     */
    public void add(@Nonnull final Widget child) {
        _rootPanel.add(child);
    }

}
