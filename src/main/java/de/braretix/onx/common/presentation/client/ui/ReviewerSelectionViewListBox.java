package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.util.client.LoggingUtil;
import com.github.gwtbootstrap.client.ui.ListBox;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.searchnew.presentation.client.CommonSearchMediator;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Reviewer row with a list box of the potential reviewers of the entity at this review stage. The
 * first item is empty (no reviewer); item i + 1 is the person at index i of the backing list.
 */
public class ReviewerSelectionViewListBox extends AbstractReviewerSelectionView {

    /**
     * Only the first 100 potential reviewers are listed; a default reviewer beyond them is inserted.
     */
    private static final int MAX_REVIEWERS_IN_LIST = 100;

    /**
     * Assigned in createPersonSelector, which runs inside the superclass constructor; both must have
     * no initializer, or that would reset them afterwards.
     */
    private ListBox _listBox;
    private List<PersonId> _backingList;

    public ReviewerSelectionViewListBox(@Nonnull final Presenter presenter, @Nonnull final ClientFactory clientFactory,
            @Nonnull final EntityId entityId, final int reviewStage) {
        super(presenter, clientFactory, entityId, reviewStage);
    }

    @Override
    @Nonnull
    protected Widget createPersonSelector() {
        _backingList = new ArrayList<>();
        _listBox = new ListBox();
        _listBox.addStyleName("review-select");
        // The empty first item stands for no reviewer, which shifts every list index by one
        // against _backingList.
        _listBox.addItem("", "");
        _listBox.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(final ChangeEvent event) {
                // The presenter receives null while the empty item is selected.
                _presenter.valueChanged(getValue());
            }
        });
        // Only offset 0 with at most MAX_REVIEWERS_IN_LIST persons is requested. The answer
        // arrives later, so the list box is returned holding just the empty item and any default
        // added meanwhile.
        CommonSearchMediator.getInstance().getPotentialReviewersForEntity(_entityId, getReviewStage(), 0, MAX_REVIEWERS_IN_LIST,
                new AsyncCallback<ListAndCount<PersonSuggest>>() {

                    @Override
                    public void onSuccess(final ListAndCount<PersonSuggest> persons) {
                        // keeps the current selection, also one set as default before the list came
                        final PersonId selected = getValue();
                        for (final PersonSuggest p : persons) {
                            // Persons already present, such as a default reviewer added before the
                            // answer came, are skipped so no one is listed twice.
                            if (!_backingList.contains(p.getId())) {
                                addPerson(p.getId(), p.getName());
                            }
                        }
                        select(selected);
                    }

                    @Override
                    public void onFailure(final Throwable caught) {
                        // On failure the box keeps only the empty item and any default reviewer.
                        LoggingUtil.error(this, "ERROR: " + caught.getMessage());
                    }
                });
        return _listBox;
    }

    private void addPerson(@Nonnull final PersonId id, @Nonnull final String name) {
        _backingList.add(id);
        _listBox.addItem(name, id.toString());
    }

    private void select(@CheckForNull final PersonId id) {
        // An id not in the list gives -1 from indexOf, so like null it selects the empty item 0. A
        // found index i selects item i + 1.
        final int index = id == null ? -1 : _backingList.indexOf(id);
        _listBox.setSelectedIndex(index + 1);
    }

    @Override
    public void reset() {
        // This selects the empty item and keeps all loaded reviewers in the list.
        _listBox.setSelectedIndex(0);
    }

    @Override
    @CheckForNull
    public PersonId getValue() {
        // A selected index of -1 (nothing selected) or 0 (the empty item) both give null.
        final int index = _listBox.getSelectedIndex() - 1;
        return index >= 0 && index < _backingList.size() ? _backingList.get(index) : null;
    }

    @Override
    public void resetToDefault() {
        if (_defaultSelection == null) {
            reset();
            return;
        }
        // A default reviewer outside the loaded list is appended at the end so it can be selected.
        if (!_backingList.contains(_defaultSelection.getId())) {
            addPerson(_defaultSelection.getId(), _defaultSelection.getFullName());
        }
        select(_defaultSelection.getId());
    }
}
