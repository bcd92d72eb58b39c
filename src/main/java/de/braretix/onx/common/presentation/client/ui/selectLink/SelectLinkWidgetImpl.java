/*
 * Provides a GWT panel where a user picks a link target from accordion sections: internal targets
 * (profiles, entities of each active type, drive documents), a list of the current entity filtered
 * by type, an external URL, a mail address, or a page anchor. The constructor builds both filter
 * choosers, binds the template, then preloads page anchors, the current entity and an existing
 * href. initOldLink sorts that href into the matching section, parsing internal ones through a
 * history-token visitor. Confirm handlers turn the input into a SelectedLink (label, href) for the
 * callback set via setCallback, or show that section's inline error. The internal input boxes
 * share _internalAnchorList, which setInternalAnchors refills.
 */
package de.braretix.onx.common.presentation.client.ui.selectLink;

import com.ellebex.toro.client.mediator.Callback;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.ellebex.toro.common.shared.util.Verification;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.ellebex.toro.util.client.LoggingUtil;
import com.github.gwtbootstrap.client.ui.NavList;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.SuggestOracle;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.gwt.user.client.ui.Accordion;
import de.braretix.gwt.user.client.util.JoinRequests;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.DataSuggestion;
import de.braretix.onx.common.presentation.client.TokenUtilClient;
import de.braretix.onx.common.presentation.client.ui.InlineFeedbackWidget;
import de.braretix.onx.common.presentation.client.ui.JCNavWidget;
import de.braretix.onx.common.presentation.client.ui.JCSuggestBox;
import de.braretix.onx.common.presentation.client.ui.TextBoxWithDescription;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.DefaultHistoryTokenVisitor;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.common.shared.util.HistoryTokenParser;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.common.shared.util.TokenUtil;
import de.braretix.onx.container.presentation.client.EntityMediator;
import de.braretix.onx.container.presentation.client.OnSuggestionSelectHandler;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.presentation.client.ui.EntitySelectWidget;
import de.braretix.onx.container.presentation.client.ui.PersonSelectWidget;
import de.braretix.onx.container.presentation.client.ui.ReactProfileComponent;
import de.braretix.onx.container.shared.i18n.EntityMessages;
import de.braretix.onx.container.shared.model.EntityDetailsNotVisibleException;
import de.braretix.onx.container.shared.model.EntityDetailsPublicData;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.linkinfo.shared.model.LinkType;
import de.braretix.onx.person.presentation.client.PersonMediator;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.searchnew.presentation.client.ClientFilterTypes;
import de.braretix.onx.searchnew.presentation.client.CommonSearchMediator;
import de.braretix.onx.searchnew.presentation.client.DriveDocumentSolrSuggestOracle;
import de.braretix.onx.searchnew.presentation.client.FilterTypeIconUtil;
import de.braretix.onx.searchnew.presentation.client.SearchHandler;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSuggest;
import de.braretix.onx.searchnew.shared.model.EntitySuggest;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypeVisitor;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Widget for selecting a link target.
 */
@ParametersAreNonnullByDefault
public class SelectLinkWidgetImpl extends Composite {

    /**
     * Width given to the profile and entity selectors placed in the internal section.
     */
    private static final String INTERNAL_LINK_WIDTH = "300px";

    /**
     * CSS class passed to each person, entity and document selector created for the internal
     * section.
     */
    private static final String LINK_SELECT_WIDGET_CSS_CLASS = "link-select-widget";

    /**
     * getFilters puts these first, then the active entity types, then FILTERS_SUFFIX.
     */
    private static final List<? extends FilterType> FILTERS_PREFIX = ImmutableList.of(StaticFilterType.PROFILES);

    private static final List<? extends FilterType> FILTERS_SUFFIX = ImmutableList.of(StaticFilterType.DOCUMENTS);

    /**
     * UI Binder.
     */
    @UiTemplate("templates/SelectLinkWidgetImpl.ui.xml")
    interface SelectLinkWidgetImplUIBinder extends UiBinder<HTMLPanel, SelectLinkWidgetImpl> {
    }

    static private final SelectLinkWidgetImplUIBinder UI_BINDER = GWT.create(SelectLinkWidgetImplUIBinder.class);

    /**
     * Accordion.
     */
    @UiField
    Accordion _accordion;

    /**
     * Label.
     */
    @UiField
    InlineLabel _listLabel;

    /**
     * Panel below accordion heading "Internal".
     */
    @UiField
    Panel _internalContent;

    /**
     * Holds the filter-specific input; internalFilterSelectCallback keeps it hidden while no
     * filter is selected.
     */
    @UiField
    Panel _internalInputPanel;

    /**
     * provided = true makes the template use this instance, so the constructor must assign it
     * before createAndBindUi runs.
     */
    @UiField(provided = true)
    final FilterSelectWidget _internalFilterSelectWidget;

    /**
     * Container whose single child is swapped for a new input box each time the internal filter
     * changes.
     */
    @UiField
    Panel _internalLinkTextPanel;

    /**
     * Input box for the currently selected internal filter, or null until a filter has been
     * chosen; setLinkToEntity and setLinkToProfile cast it to the concrete box that the preceding
     * setSelected call created.
     */
    private InternalSelectTextBox _internalSelectTextBox = null;

    /**
     * Error for the link input.
     */
    @UiField
    InlineFeedbackWidget _internalError;

    /**
     * Lists all anchors of the selected internal link.
     */
    @UiField
    ListBox _internalAnchorList;

    /**
     * List-Heading
     */
    @UiField
    Panel _listHead;

    /**
     * Panel below accordion heading "List".
     */
    @UiField
    Panel _listContent;

    /**
     * Same filters as the internal chooser but with plural labels; its selection becomes the
     * filter of the list link.
     */
    @UiField(provided = true)
    final FilterSelectWidget _listFilterSelectWidget;

    /**
     * Error for the link list selection.
     */
    @UiField
    InlineFeedbackWidget _listError;

    /**
     * Panel below accordion heading "External".
     */
    @UiField
    Panel _externalContent;

    /**
     * TextBox to insert external link.
     */
    @UiField
    TextBox _externalLinkTextBox;

    /**
     * Error for the link input.
     */
    @UiField
    InlineFeedbackWidget _externalError;

    /**
     * Panel below accordion heading "E-Mail".
     */
    @UiField
    Panel _mailToContent;

    /**
     * TextBox to insert a mailto link.
     */
    @UiField
    TextBox _mailToTextBox;

    /**
     * Error for the link input.
     */
    @UiField
    InlineFeedbackWidget _mailToError;

    /**
     * Anchor-Heading
     */
    @UiField
    Panel _anchorHead;

    /**
     * Panel below accordion heading "Anchors".
     */
    @UiField
    Panel _anchorContent;

    /**
     * List of all linkable anchors.
     */
    @UiField
    ListBox _anchorList;

    /**
     * Receives every produced SelectedLink through callback(); while null, results are dropped.
     */
    private AsyncCallback<SelectedLink> _callback;

    /**
     * Set only for a visible entity; it builds list-link tokens and is compared against old search
     * tokens in visitSearchText.
     */
    private EntityDetailsPublicData _currentEntity;

    /**
     * Run by onCancel when set.
     */
    private Command _cancelCallback;

    /**
     * Used by DriveDocumentSearchTextBox to build the history token of a chosen document.
     */
    private final ClientFactory _clientFactory;

    /**
     * Constructor. Sets field values.
     */
    SelectLinkWidgetImpl(final ClientFactory clientFactory, @Nullable final EntityDetailsPublicData entityDetails,
            @Nullable final String oldHref,
            @Nonnull final List<String> anchors) {
        _clientFactory = clientFactory;
        // One filter list is built and shared by both choosers so their entries match.
        List<FilterType> filters = getFilters();
        // Clears the internal anchor list before every selection change, so anchors of a previous
        // target never stay visible; super.setSelected then notifies the change listener.
        _internalFilterSelectWidget = new FilterSelectWidget(filters, false) {

            @Override
            public void setSelected(final FilterType selected) {
                setInternalAnchors(ImmutableSet.<String> of(), null);
                super.setSelected(selected);
            }
        };
        _listFilterSelectWidget = new FilterSelectWidget(filters, true);

        // Must run after both provided fields are assigned and before anything below touches a
        // @UiField member.
        initWidget(UI_BINDER.createAndBindUi(this));

        // Registered after binding, so each later selection builds the matching input box.
        _internalFilterSelectWidget.setChangeListener(new Callback() {

            @Override
            public void call() {
                internalFilterSelectCallback();
            }
        });
        // Selecting null highlights nothing, clears and hides the anchor list, and hides the
        // internal input panel through the listener.
        _internalFilterSelectWidget.setSelected(null);

        // Order matters: anchors must exist before initOldLink looks one up, and the current
        // entity must be set before visitSearchText compares against its search token.
        setAnchors(anchors);
        setCurrentEntity(entityDetails);
        initOldLink(oldHref);
    }

    @Nonnull
    private List<FilterType> getFilters() {
        // Builds a fresh mutable list each call; with two active entity types A and B the result
        // is PROFILES, A, B, DOCUMENTS.
        List<FilterType> filters = Lists.newArrayList(FILTERS_PREFIX);
        for (EntityType t : HostPropertiesMediator.getHostPropertiesBean().getActiveOrderedEntityTypes()) {
            filters.add(FilterTypes.getByEntityType(t));
        }
        filters.addAll(FILTERS_SUFFIX);
        return filters;
    }

    private void internalFilterSelectCallback() {
        // Reacts to each change of the internal filter by showing the panel and installing a new
        // box matching the filter.
        FilterType filter = _internalFilterSelectWidget.getSelected();
        // The input panel is visible only while some filter is selected.
        _internalInputPanel.setVisible(filter != null);
        if (filter == null) {
            return;
        }
        // Each selection creates a new box, so text typed for an earlier filter is discarded;
        // filter kinds without a matching visit method fall to visitDefault and yield null.
        _internalSelectTextBox = filter.accept(new FilterTypeVisitor<Optional<? extends InternalSelectTextBox>>() {

            @Override
            public Optional<? extends InternalSelectTextBox> visitDefault() {
                return Optional.absent();
            }

            @Override
            public Optional<? extends InternalSelectTextBox> visitProfiles() {
                return Optional.of(new ProfileSelectTextBox());
            }

            @Override
            public Optional<? extends InternalSelectTextBox> visitEntity(final EntityType entityType) {
                return Optional.of(new EntitySelectTextBox(entityType));
            }

            @Override
            public Optional<? extends InternalSelectTextBox> visitDocuments() {
                return Optional.of(new DriveDocumentSearchTextBox());
            };
        }).orNull();
        if (_internalSelectTextBox == null) {
            LoggingUtil.error(this, "Filter Type '" + filter.getName() + "' not supported!");
        }
        _internalLinkTextPanel.clear();
        _internalLinkTextPanel.add((Widget) _internalSelectTextBox);
    }

    /**
     * Routes the parsed history token of an existing href to the section that can edit it; token
     * kinds without an override reach visitDefault and end up as external links. The returned
     * object is not used by setInternalLink.
     */
    @ParametersAreNonnullByDefault
    private class InitializeOldValueVisitor extends DefaultHistoryTokenVisitor<Object> {

        /**
         * The complete href, shown unchanged in the external section whenever the token cannot be
         * mapped.
         */
        private final String _oldToken;

        private final List<HistoryTokenParser.TokenParam> _params;

        /**
         * Fragment following the token; passed on so the matching entity anchor is preselected.
         */
        private final String _hash;

        public InitializeOldValueVisitor(final String oldToken, final List<HistoryTokenParser.TokenParam> params, @Nullable final String hash) {
            _oldToken = oldToken;
            _params = params;
            _hash = hash;
        }

        @Override
        public Object visitDefault(final HistoryToken historyToken) {
            setExternalLink(_oldToken);
            return this;
        }

        @Override
        @Nonnull
        public Object visitSuperAdminFunctions(final HistoryToken historyToken) {
            // Super-admin tokens are shown as external links, like any unmapped token.
            return visitDefault(historyToken);
        }

        @Override
        public Object visitEntity(final HistoryToken historyToken) {
            // Opens the internal section at once; the entity itself is filled in after the
            // asynchronous loads in setLinkToEntity complete.
            _accordion.open(_internalContent);
            setLinkToEntity(new EntityId(longParam(0)), _hash);
            return this;
        }

        private long longParam(final int pos) {
            // Reads the parameter at pos as a long; a RuntimeException here, for example from a
            // missing position in _params, is caught in setInternalLink, which falls back to the
            // external section.
            return InvalidIdServiceException.check(_params.get(pos).asLong());
        }

        @Override
        public Object visitProfile(final HistoryToken historyToken) {
            _accordion.open(_internalContent);
            setLinkToProfile(new PersonId(longParam(0)));
            return this;
        }

        @Override
        public Object visitSearchText(final HistoryToken historyToken) {
            // Parameter 1 names the filter. The token counts as a list link only if it equals
            // exactly what onListLink would produce for the current entity and that filter; a
            // search on another entity or with other parameters is kept as an external link.
            FilterType filterType = FilterTypes.valueOf(_params.get(1).asString());
            if (filterType == null
                    || _currentEntity == null
                    || !("#" + SearchHandler.tokenFor(SearchHandler.parameters(_currentEntity).withFilter(filterType))).equals(_oldToken)) {
                setExternalLink(_oldToken);
            } else {
                _accordion.open(_listContent);
                _listFilterSelectWidget.setSelected(filterType);
            }
            return this;
        }
    }

    /**
     * A support TextBox to enter internal links.
     */
    private static interface InternalSelectTextBox {

        /**
         * Inserts the link into the target.
         */
        public void insertLink();
    }

    /**
     *
     * Sets the Link in this given externalLink as an external link.
     *
     * @param externalLink
     *            The link of an external link.
     */
    private void setExternalLink(final String externalLink) {
        // Opens the external section and puts the href into its text box unchanged.
        _accordion.open(_externalContent);
        _externalLinkTextBox.setText(externalLink);
    }

    /**
     * Sets the Email Address in this given email as an email address link.
     *
     * @param email
     *            The email address to set.
     */
    private void setMailToLink(final String email) {
        _accordion.open(_mailToContent);
        // Drops the first seven characters, the length of "mailto:", so the box holds only the
        // address.
        _mailToTextBox.setText(email.substring("mailto:".length()));
    }

    private void setInternalLink(final String oldHref) {
        // A "#." prefix marks a page anchor rather than a history token.
        if (oldHref.startsWith("#.")) {
            setAnchorLink(oldHref);
            return;
        }
        HistoryTokenParser parsed;
        try {
            // Unparsable hrefs, hrefs without a token, and tokens whose visitor throws a
            // RuntimeException all fall back to the external section.
            parsed = TokenUtilClient.INSTANCE.parse(oldHref);
        } catch (TokenUtil.TokenParseException e) {
            setExternalLink(oldHref);
            return;
        }
        HistoryToken token = parsed.getToken();
        if (token != null) {
            try {
                token.accept(new InitializeOldValueVisitor(oldHref, parsed.getParams(), parsed.getHash()));
            } catch (RuntimeException e) {
                setExternalLink(oldHref);
            }
        } else {
            setExternalLink(oldHref);
        }
    }

    private void setAnchorLink(final String oldHref) {
        // Drops the leading "#" and selects the list entry whose value equals the rest; if none
        // matches, the anchor section opens with its selection unchanged.
        final String anchor = oldHref.substring(1);
        _accordion.open(_anchorContent);
        for (int i = 0; i < _anchorList.getItemCount(); i++) {
            if (_anchorList.getValue(i).equals(anchor)) {
                _anchorList.setSelectedIndex(i);
                return;
            }
        }
    }

    private void initOldLink(@Nullable final String oldHref) {
        // Blank or null hrefs leave every section closed.
        if (!ClientStringUtil.hasText(oldHref)) {
            return;
        }

        // MAILTO ends with break rather than return, which has the same effect here; any other
        // link type falls into default and opens nothing.
        LinkType link = LinkType.getLinkType(oldHref);

        switch (link) {
        case INTERNAL:
            setInternalLink(oldHref);
            return;
        case EXTERNAL:
            setExternalLink(oldHref);
            return;
        case MAILTO:
            setMailToLink(oldHref);
            break;
        default:
            // nothing
            break;

        }
    }

    private void setLinkToEntity(final EntityId id, @Nullable final String hash) {
        // Loads the entity info and its anchors in two requests; the handler receives both results
        // together.
        JoinRequests<EntityInfo, ImmutableSet<String>> requests = new JoinRequests<EntityInfo, ImmutableSet<String>>(
                new ErrorHandlingAsyncCallback<JoinRequests.TwoResults<EntityInfo, ImmutableSet<String>>>() {

            @Override
            public void handleSuccess(final JoinRequests.TwoResults<EntityInfo, ImmutableSet<String>> result) {
                EntityInfo entityInfo = result.getA();
                // A missing entity is reported through handleFailure with
                // InvalidIdServiceException instead of filling the box.
                if (entityInfo == null) {
                    handleFailure(new InvalidIdServiceException());
                } else {
                    // Selecting the entity's filter first creates a new EntitySelectTextBox
                    // through the change listener and clears the anchors, so the cast below and
                    // the anchor fill that follows rely on this order.
                    _internalFilterSelectWidget.setSelected(FilterTypes.getByEntityType(entityInfo.getType()));
                    ((EntitySelectTextBox) _internalSelectTextBox).setEntity(entityInfo);
                    setInternalAnchors(result.getB(), hash);
                }
            }
        });
        EntityMediator.getInstance().getInfoById(id, requests.<EntityInfo> callbackA());
        EntityMediator.getInstance().getEntityAnchors(id, requests.<ImmutableSet<String>> callbackB());
    }

    private void setInternalAnchors(@Nullable final ImmutableSet<String> anchors, @Nullable final String selectedHash) {
        // Rebuilds the list: a prompt with empty value, then the selected hash, then the other
        // anchors without repeating it. With anchors {A, B} and hash B the items are prompt, B, A
        // and index 1 is selected.
        _internalAnchorList.clear();
        _internalAnchorList.addItem(I18nMediator.WIKI_EDITOR.selectOptionalAnchor(), "");
        addInternalAnchor(selectedHash);
        boolean hasAnchors = !CollectionUtil.isEmpty(anchors);
        if (hasAnchors) {
            for (String anchor : anchors) {
                // Skips the anchor equal to the selected hash, which addInternalAnchor already
                // placed at index 1.
                if (!Objects.equal(selectedHash, anchor)) {
                    addInternalAnchor(anchor);
                }
            }
        }
        boolean hasHash = !StringUtil.isBlank(selectedHash);
        // A non-blank hash was added at index 1; otherwise the prompt at index 0 is selected, so
        // an empty value means no anchor.
        _internalAnchorList.setSelectedIndex(hasHash ? 1 : 0);
        // Shown when there is at least one anchor or a preselected hash; otherwise only the prompt
        // would remain.
        _internalAnchorList.setVisible(hasAnchors || hasHash);
    }

    private void addInternalAnchor(@Nullable final String anchor) {
        // Blank anchors are skipped; the item text drops the first character while the value keeps
        // the whole string.
        if (!StringUtil.isBlank(anchor)) {
            _internalAnchorList.addItem(anchor.substring(1), anchor);
        }
    }

    private void setLinkToProfile(final PersonId id) {
        // Synchronously creates a ProfileSelectTextBox through the change listener, which the
        // asynchronous success handler below then casts and fills.
        _internalFilterSelectWidget.setSelected(StaticFilterType.PROFILES);
        PersonMediator.getInstance().getPersonTeaserModelById(id, new ErrorHandlingAsyncCallback<PersonTeaserModel>() {

            @Override
            public void handleSuccess(final PersonTeaserModel result) {
                ((ProfileSelectTextBox) _internalSelectTextBox).setPerson(result);

            }
        });

    }

    void setCurrentEntity(@Nullable final EntityDetailsPublicData currentEntity) {
        // An EntityDetailsNotVisibleException instance is handled like no entity, so the list
        // section stays hidden.
        if (currentEntity != null && !(currentEntity instanceof EntityDetailsNotVisibleException)) {
            _currentEntity = currentEntity;
            EntityMessages entityMessages = I18nMediator.getEntityMessagesByEntityType(_currentEntity.getType());
            _listLabel.setText(entityMessages.listsOfEntity(_currentEntity.getName()));
        } else {
            // don't show the list selection, when there is no current entity
            _listContent.setVisible(false);
            _listHead.setVisible(false);
        }
    }

    void setCallback(@Nullable final AsyncCallback<SelectedLink> callback) {
        _callback = callback;
    }

    private void callback(final SelectedLink link) {
        // Without a registered callback the link is discarded silently.
        if (_callback != null) {
            _callback.onSuccess(link);
        }
    }

    private void setAnchors(final List<String> anchors) {
        // Appends to the list without clearing it; each item shows the anchor minus its first
        // character and keeps the full anchor as value. With no anchors, heading and content are
        // both hidden.
        if (anchors != null && !anchors.isEmpty()) {
            _anchorHead.setVisible(true);
            for (String anchor : anchors) {
                _anchorList.addItem(anchor.substring(1), anchor);
            }
        } else {
            _anchorHead.setVisible(false);
            _anchorContent.setVisible(false);
        }
    }

    /**
     * Handles events on external link callback.
     *
     * @param e
     *            the given event
     */
    @UiHandler("_externalLinkButton")
    void onExternalLink(@Nullable final ClickEvent e) {
        // Blank input shows the inline error; otherwise ClientStringUtil.toURL converts the text,
        // and the result serves as both label and href.
        if (StringUtil.isBlank(_externalLinkTextBox.getText())) {
            _externalError.showAndHideAfterDelay();
        } else {
            String href = ClientStringUtil.toURL(_externalLinkTextBox.getText());
            callback(new SelectedLink(href, href));
        }
    }

    /**
     * Handles events when clicking RETURN in the mailto input.
     *
     * @param e
     *            The given event.
     */
    @UiHandler("_mailToTextBox")
    void onMailToEnter(final KeyPressEvent e) {
        // Enter acts like the button; the handler receives null as event, which it does not read.
        if (e.getCharCode() == KeyCodes.KEY_ENTER) {
            onMailToLink(null);
        }
    }

    /**
     * Handles click events on the mailto button.
     *
     * @param e
     *            The given event.
     */
    @UiHandler("_mailToLinkButton")
    void onMailToLink(@Nullable final ClickEvent e) {
        String email = _mailToTextBox.getText();
        // The address must be non-blank and pass Verification.verifyEmail; the href gets the
        // "mailto:" prefix while the label comes from the localized message.
        if (StringUtil.isBlank(email) || !Verification.verifyEmail(email)) {
            _mailToError.showAndHideAfterDelay();
        } else {
            String mailRef = "mailto:" + email;
            callback(new SelectedLink(I18nMediator.WIKI_EDITOR_MSG.linkToMail(email), mailRef));
        }
    }

    /**
     * Handles events when clicking RETURN in the external input.
     *
     * @param e
     *            The given event.
     */
    @UiHandler("_externalLinkTextBox")
    void onExternalEnter(final KeyPressEvent e) {
        if (e.getCharCode() == KeyCodes.KEY_ENTER) {
            onExternalLink(null);
        }
    }

    /**
     * Handles events on internal link callback.
     *
     * @param e
     *            the given event
     */
    @UiHandler("_internalLinkButton")
    void onInternalLink(final ClickEvent e) {
        // Delegates to the box of the current filter, which validates, builds the link and shows
        // _internalError on its own; _internalSelectTextBox is null until a filter has been
        // selected.
        _internalSelectTextBox.insertLink();
    }

    /**
     * Handles events on list link callback.
     *
     * @param e
     *            the given event
     */
    @UiHandler("_listLinkButton")
    void onListLink(final ClickEvent e) {
        FilterType filterType = _listFilterSelectWidget.getSelected();
        // Without a selected filter the list error is shown instead of a link.
        if (filterType == null) {
            _listError.showAndHideAfterDelay();
        } else {
            // The href is "#" plus the search token for the current entity and filter, the same
            // form that visitSearchText recognizes when the dialog is reopened.
            callback(new SelectedLink(ClientFilterTypes.labelPlural(filterType), "#"
                    + SearchHandler.tokenFor(SearchHandler.parameters(_currentEntity).withFilter(filterType))));
        }
    }

    /**
     * Handles events on anchor link callback.
     *
     * @param e
     *            the given event
     */
    @UiHandler("_anchorLinkButton")
    void onAnchorLink(final ClickEvent e) {
        // With no selected item nothing happens and no error is shown; the href is "#" plus the
        // stored value and the label is the item text.
        String value = _anchorList.getSelectedValue();
        if (value != null) {
            String item = _anchorList.getItemText(_anchorList.getSelectedIndex());
            callback(new SelectedLink(item, "#" + value));
        }
    }

    /**
     * Handlers the cancel button.
     *
     * @param e
     *            the given event
     */
    @UiHandler("_cancelBtn")
    void onCancel(final ClickEvent e) {
        // Does nothing when no cancel command was registered.
        if (_cancelCallback != null) {
            _cancelCallback.execute();
        }
    }

    /**
     * A profile selection field.
     */
    private class ProfileSelectTextBox extends Composite implements InternalSelectTextBox {

        private final PersonSelectWidget _select;

        {
            // The instance initializer runs before the constructor body, so _select exists when
            // initWidget wraps it.
            _select = new PersonSelectWidget(LINK_SELECT_WIDGET_CSS_CLASS);
        }

        /**
         * Constructor.
         */
        public ProfileSelectTextBox() {
            initWidget(_select);
            _select.setWidth(INTERNAL_LINK_WIDTH);
        }

        @Override
        public void insertLink() {
            // Links to the selected person's profile token, labelled with the selector's text;
            // with no selected person the internal error is shown.
            if (_select.getValue() != null) {
                callback(new SelectedLink(_select.getText(),
                        "#" + ReactProfileComponent.token(_select.getValue().getId())));
            } else {
                _internalError.showAndHideAfterDelay();
            }
        }

        public void setPerson(final PersonTeaserModel person) {
            // Preloads the person when an existing profile link is being edited.
            _select.initValue(person);
        }
    }

    private class DriveDocumentSearchTextBox extends Composite implements InternalSelectTextBox {

        private final JCSuggestBox _suggestBox;

        private final TextBoxWithDescription _textBox = new TextBoxWithDescription();

        /**
         * Set only when a suggestion is picked; plain typing leaves any earlier pick in place, and
         * insertLink shows the internal error while it is null.
         */
        private DriveDocumentSuggest _selected;

        DriveDocumentSearchTextBox() {
            _textBox.setDescriptionText(I18nMediator.SEARCH.enterDocumentName());
            _suggestBox = new JCSuggestBox(new DriveDocumentSolrSuggestOracle(), _textBox, LINK_SELECT_WIDGET_CSS_CLASS);
            _suggestBox.addSelectionHandler(new SelectionHandler<SuggestOracle.Suggestion>() {

                @SuppressWarnings("unchecked")
                @Override
                public void onSelection(final SelectionEvent<SuggestOracle.Suggestion> event) {
                    // The cast assumes the oracle supplies DataSuggestion items carrying
                    // DriveDocumentSuggest data.
                    DataSuggestion<DriveDocumentSuggest> selected = (DataSuggestion<DriveDocumentSuggest>) event.getSelectedItem();
                    _selected = selected.getData();
                };
            });
            initWidget(_suggestBox);
        }

        @Override
        public void insertLink() {
            if (_selected != null) {
                // The href is built by the drive factory from the document's id, type and parent
                // id; the label is the document name.
                callback(new SelectedLink(_selected.getName(),
                        "#" + _clientFactory.driveFactory().getHistoryToken(_selected.getId(), _selected.getDocumentType(), _selected.getParentId())));
            } else {
                _internalError.showAndHideAfterDelay();
            }
        }
    }

    /**
     * An entity selection field.
     */
    @ParametersAreNonnullByDefault
    private class EntitySelectTextBox extends Composite implements InternalSelectTextBox {


        /**
         * Selector limited to the single entity type this box was created for.
         */
        private final EntitySelectWidget _select;

        private final EntityType _type;

        /**
         * Constructor.
         */
        public EntitySelectTextBox(final EntityType type) {
            _type = type;
            _select = new EntitySelectWidget(ImmutableSet.of(type), LINK_SELECT_WIDGET_CSS_CLASS);
            initWidget(_select);
            _select.setWidth(INTERNAL_LINK_WIDTH);
            // Picking a suggestion loads that entity's anchors into the shared internal anchor
            // list; with no resulting value the list is hidden.
            _select.addOnSuggestionSelectHandler(new OnSuggestionSelectHandler() {

                @Override
                public void onSelection(final SelectionEvent<SuggestOracle.Suggestion> event) {
                    EntityId selectedEntity = _select.getValue();
                    if (selectedEntity != null) {
                        EntityMediator.getInstance().getEntityAnchors(selectedEntity,
                                new ErrorHandlingAsyncCallback<ImmutableSet<String>>() {

                            @Override
                            public void handleSuccess(final ImmutableSet<String> result) {
                                setInternalAnchors(result, null);
                            }
                        });
                    } else {
                        _internalAnchorList.setVisible(false);
                    }
                }
            });
        }

        @Override
        public void insertLink() {
            EntityId selectedEntity = _select.getValue();
            if (selectedEntity != null) {
                // A selected entity gives "#" plus its overview token, and a chosen anchor adds
                // "#" plus its value; token T with anchor value V becomes "#TV" prefixed as
                // "#T#V".
                StringBuilder url = new StringBuilder("#").append(EntityOverviewHandler.token(selectedEntity));
                String selectedValue = _internalAnchorList.getSelectedValue();
                if (!StringUtil.isBlank(selectedValue)) {
                    url.append("#").append(selectedValue);
                }
                callback(new SelectedLink(_select.getText(), url.toString()));
            } else {
                String name = _select.getText();
                // With no picked entity, the typed text is searched among entities of this type
                // and only the first result is used; a failed search is handled like an empty
                // result and shows the internal error.
                CommonSearchMediator.getInstance().suggestEntities(name, ImmutableSet.of(_type), 0, 1,
                        new AsyncCallback<SearchResult<EntitySuggest>>() {

                            @Override
                            public void onFailure(final Throwable exception) {
                                entityFound(null);
                            }

                            @Override
                            public void onSuccess(final SearchResult<EntitySuggest> result) {
                                entityFound(Iterables.getFirst(result.getResults(), null));
                            }

                            private void entityFound(@Nullable final EntitySuggest first) {
                                if (first != null) {
                                    callback(new SelectedLink(_select.getText(), "#"
                                            + EntityOverviewHandler.token(first.getId())));
                                } else {
                                    _internalError.showAndHideAfterDelay();
                                }
                            }
                        });

            }
        }

        public void setEntity(final EntityInfo entity) {
            // Preloads the entity when an existing entity link is being edited.
            _select.initValue(entity);
        }
    }

    @ParametersAreNonnullByDefault
    static class FilterSelectWidget extends Composite {

        private final HorizontalPanel _content = new HorizontalPanel();

        private final NavList _leftCol = new NavList();

        private final NavList _rightCol = new NavList();

        private FilterType _selected;

        /**
         * Maps each filter to its nav entry so setSelected can toggle the highlight.
         */
        private final Map<FilterType, JCNavWidget> _filterWidgets = Maps.newHashMap();

        private Callback _changeListener;

        public FilterSelectWidget(final Collection<FilterType> filters, final boolean plural) {
            initWidget(_content);
            _content.setWidth("100%");
            _content.add(_leftCol);
            _content.add(_rightCol);
            _content.setCellWidth(_leftCol, "50%");
            _content.setCellWidth(_rightCol, "50%");
            int i = 0;
            // Entries with 2 * i <= size go to the left column; with 5 filters indices 0 to 2 go
            // left and 3, 4 right, and with 4 filters three go left and one right.
            for (final FilterType filter : filters) {
                JCNavWidget w = createFilterWidget(filter, plural);
                _filterWidgets.put(filter, w);
                (2 * i <= filters.size() ? _leftCol : _rightCol).add(w);
                i++;
            }
        }

        @Nonnull
        private JCNavWidget createFilterWidget(final FilterType type, final boolean plural) {
            JCNavWidget link = new JCNavWidget();
            link.setIcon(FilterTypeIconUtil.icon(type));
            // Singular or plural label depending on the chooser, and a click selects that filter.
            link.setText(plural ? ClientFilterTypes.labelPlural(type) : ClientFilterTypes.labelSingular(type));
            link.addClickHandler(new ClickHandler() {

                @Override
                public void onClick(final ClickEvent arg0) {
                    setSelected(type);
                }
            });
            return link;
        }

        public FilterType getSelected() {
            return _selected;
        }

        public void setSelected(@Nullable final FilterType selected) {
            // Removes the old highlight, sets the new one, then stores the value before notifying,
            // so the listener's getSelected sees the new filter; the listener fires even when the
            // same filter or null is selected again.
            setFilterActive(_selected, false);
            setFilterActive(selected, true);
            _selected = selected;
            if (_changeListener != null) {
                _changeListener.call();
            }
        }

        private void setFilterActive(@Nullable final FilterType selected, final boolean active) {
            // Null filters and filters without an entry are ignored.
            if (selected != null) {
                JCNavWidget w = _filterWidgets.get(selected);
                if (w != null) {
                    w.setActive(active);
                }
            }
        }

        public void setChangeListener(final Callback changeListener) {
            _changeListener = changeListener;
        }

    }

    void setCancelCallback(final Command cancelCallback) {
        _cancelCallback = cancelCallback;
    }

    public void clearInput() {
        // Closes all sections, empties both text inputs and deselects both choosers, which hides
        // the internal input panel; the page anchor list keeps its items and selection.
        _accordion.closeAll();
        _externalLinkTextBox.setText("");
        _mailToTextBox.setText("");
        _internalFilterSelectWidget.setSelected(null);
        _listFilterSelectWidget.setSelected(null);
        setInternalAnchors(ImmutableSet.<String> of(), null);
    }
}
