/*
 * Embeds a JavaScript profile app in a GWT widget and lets that app ask for GWT-built panels in
 * place of its own placeholder elements. The constructor builds the app options from the locale,
 * the profile id, the selected tab and a config of the profile's visible component types, and
 * passes the widget itself so the script can call back into it. The script calls
 * replaceElementWithGWTWidget with a type key. The matching presenter or pager is put into a new
 * FlowPanel, which is recorded in _widgetPanels under that key, so a later request for the same
 * type first clears and detaches the old panel. updateView either switches the tab in the script
 * app or, when the tab is unchanged, reloads the app after fresh person details arrive, and
 * onUnload clears every recorded panel.
 */
package de.braretix.onx.person.presentation.client.ui;

import com.ellebex.toro.account.presentation.client.ProfileStatusEvent;
import com.ellebex.toro.client.Toro;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.util.client.LoggingUtil;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.gwt.i18n.dynamic.client.LocaleInfo;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidget;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidgetProvider;
import de.braretix.onx.common.presentation.client.ui.PersonBadgeWidget;
import de.braretix.onx.common.presentation.client.ui.components.JavascriptAppWidget;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.common.shared.model.HostPropertiesBean;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.common.shared.util.UrlDetector;
import de.braretix.onx.container.presentation.client.ui.ReactProfileComponent;
import de.braretix.onx.person.presentation.client.ui.presenter.ProfileMyContentPresenter;
import de.braretix.onx.person.presentation.client.ui.presenter.ProfileOptionsPresenter;
import de.braretix.onx.person.presentation.client.ui.presenter.ProfileOverviewPresenter;
import de.braretix.onx.person.shared.model.PersonBadgeModel;
import de.braretix.onx.person.shared.model.PersonDetailsModel;
import de.braretix.onx.searchnew.shared.model.SearchParameters;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import jsinterop.annotations.JsMethod;

/**
 * Mutable fields are read when a panel is built, not when the widget is created, so each panel
 * reflects the _profile and _searchParameters current at that moment.
 */
@ParametersAreNonnullByDefault
public class JustProfileAppWidget extends JavascriptAppWidget
{
    /**
     * These tab ids also serve as the type keys the script passes to replaceElementWithGWTWidget
     * and as keys of _widgetPanels.
     */
    public static final String INFO_TAB_ID      = "INFO";
    public static final String TIMELINE_TAB_ID  = "TIMELINE";
    public static final String CONTACTS_TAB_ID  = "CONTACTS";
    public static final String MY_CONTENT_TAB_ID = "MY_CONTENT";

    /**
     * Type key for the options panel; unlike the four tab ids above it is private and is not a
     * tab.
     */
    private static final String      OPTIONS = "OPTIONS";
    private final ClientFactory      _clientFactory;
    private PageTitleCallback        _pageTitleCallback;
    private SearchParameters         _searchParameters;
    private String                   _selectedTab;
    private PersonDetailsModel       _profile;
    /**
     * Created on the first MY_CONTENT request and set to null in onUnload, so a widget that is
     * attached again builds a new one.
     */
    private ProfileMyContentPresenter       _profileMyContentPresenter;
    /**
     * Holds at most one panel per type key, because replaceElementWithGWTWidget removes the old
     * entry before a new panel is registered.
     */
    private final Map<String, Panel> _widgetPanels;
    /**
     * Created on the first OPTIONS request and, unlike _profileMyContentPresenter, kept across
     * onUnload; updateView pushes refreshed person data into it.
     */
    private ProfileOptionsPresenter _profileOptionsPresenter;

    public JustProfileAppWidget(
        final ClientFactory clientFactory,
        final PersonDetailsModel profile,
        final String selectedTab,
        @Nullable final SearchParameters searchParameters,
        final PageTitleCallback pageTitleCallback)
    {
        // The options are set only after the fields are assigned, because building them reads
        // _profile and _clientFactory and hands this instance to the script.
        super(getProfileApp(), null);

        _profile = profile;
        _clientFactory = clientFactory;
        _pageTitleCallback = pageTitleCallback;
        _searchParameters = searchParameters;
        _selectedTab = selectedTab;

        _widgetPanels = new HashMap<>();

        setOptions(getProfileOptions(
            LocaleInfo.getCurrentLocaleName(),
            _profile.getId().asProfileId().asString(),
            _selectedTab,
            createGwtConfig(_profile, _clientFactory.getHostPropertiesBean()),
            this));
    }

    /**
     * Refreshes state for a new visit to the same profile. For example, if the current tab is INFO
     * and the new one is CONTACTS, the script switches tabs at once and no reload follows. If INFO
     * is requested again, there is no tab switch and reloadProfile runs after the details fetch
     * succeeds.
     */
    public void updateView(
        final String selectedTab,
        @Nullable final SearchParameters searchParameters,
        final PageTitleCallback pageTitleCallback)
    {
        _pageTitleCallback = pageTitleCallback;
        _searchParameters = searchParameters;

        // Objects.equal treats two nulls as equal, so a visit that moves from no tab to no tab is
        // not counted as a tab change.
        final boolean tabChanged = !Objects.equal(selectedTab, _selectedTab);
        _selectedTab = selectedTab;

        // A null instance means the script app is not running (see isDestroyed). In that case
        // neither the tab switch nor the reload happens, although the fields are still updated.
        final JavaScriptObject javascriptAppInstance = getJavascriptAppInstance();
        if (javascriptAppInstance != null && tabChanged) {
            setSelectedTab(javascriptAppInstance, _selectedTab);
        }

        _clientFactory.personClientFactory().personController().getPersonDetailsModelById(
            _profile.getId(),
            new ErrorHandlingAsyncCallback<PersonDetailsModel>(_clientFactory) {
                @Override
                public void handleSuccess(final PersonDetailsModel profile)
                {
                    // Panels built after this point use the new model; panels already shown keep
                    // the old one, except for the options presenter updated below.
                    _profile = profile;
                    if (_profileOptionsPresenter != null) {
                        // The new model goes into both arguments, matching the way the presenter
                        // was constructed with _profile twice.
                        _profileOptionsPresenter.updatePersonData(profile, profile);
                    }
                    if (javascriptAppInstance != null && !tabChanged) {
                        reloadView(javascriptAppInstance);
                    }
                }
            });
    }

    @Override
    protected void onLoad()
    {
        super.onLoad();
    }

    @Nonnull
    public ProfileId getProfileId()
    {
        return _profile.getId().asProfileId();
    }

    public void setPageTitleCallback(final PageTitleCallback pageTitleCallback)
    {
        _pageTitleCallback = pageTitleCallback;
    }

    public void setPageTitle(final String title)
    {
        _pageTitleCallback.setPageTitle(title);
    }

    @SuppressWarnings("UnusedDeclaration")
    private static void removeFromParent(@Nullable final IsWidget w)
    {
        if (w == null) {
            return;
        }
        final Widget widget = w.asWidget();
        if (widget.isAttached() && widget.getElement() != null) {
            widget.removeFromParent();
        }
    }

    /**
     * Clears the panels before super.onUnload runs; dropping the presenter reference makes a later
     * attach build a fresh my-content presenter.
     */
    @Override
    protected void onUnload()
    {
        _profileMyContentPresenter = null;

        for (final Panel p: _widgetPanels.values()) {
            p.clear();
        }
        _widgetPanels.clear();

        super.onUnload();
    }

    /**
     * Called from the script. Any panel already registered under the same type is cleared and
     * detached first, and the new FlowPanel then takes the place of the placeholder element inside
     * the container.
     */
    @JsMethod
    public void replaceElementWithGWTWidget(
        final Element replacement,
        final String type,
        @Nullable final String[] widgetParams)
    {
        removeGwtWidgets(type);

        final Panel panel = new FlowPanel();
        getContainer().addAndReplaceElement(panel, replacement);
        setGwtWidgetToPanel(panel, type, widgetParams);
    }

    /**
     * Unknown types are only logged. Their empty FlowPanel stays in the DOM but is not recorded in
     * _widgetPanels, so removeGwtWidgets and onUnload never touch it.
     */
    private void setGwtWidgetToPanel(final Panel panel, final String type, @Nullable final String[] widgetParams)
    {
        if (OPTIONS.equals(type)) {
            setOptionsWidgetToPanel(panel);
        }
        else if (MY_CONTENT_TAB_ID.equals(type)) {
            setMyContentWidgetToPanel(panel);
        }
        else if (CONTACTS_TAB_ID.equals(type)) {
            setContactsWidgetToPanel(panel);
        }
        else if (INFO_TAB_ID.equals(type) || TIMELINE_TAB_ID.equals(type)) {
            // INFO and TIMELINE share the overview presenter and differ only in their map key and
            // in the widgetParams filter the script sends.
            setOverviewWidgetToPanel(type, panel, widgetParams);
        }
        else {
            LoggingUtil.error(this, "Cannot create react GWT-Widget of type " + type);
        }
    }

    public boolean isDestroyed()
    {
        // True once the script app instance is gone; updateView uses the same null check to skip
        // script calls.
        return getJavascriptAppInstance() == null;
    }

    public void removeGwtWidgets(final String type)
    {
        // Does nothing when no panel is registered for the type.
        final Panel panel = _widgetPanels.get(type);
        if (panel != null) {
            panel.clear();
            panel.removeFromParent();
            _widgetPanels.remove(type);
        }
    }

    /**
     * widgetParams may be null, which is treated like an empty array; null entries are not allowed.
     */
    private void setOverviewWidgetToPanel(
        final String type,
        final Panel panel,
        @Nullable final String[] widgetParams)
    {
        // Registered before the content is built so that removeGwtWidgets and onUnload can find
        // the panel.
        _widgetPanels.put(type, panel);
        panel.clear();

        // Components match on their type's enum name, so params {"A"} keep only components whose
        // getType().name() is "A". An empty set rejects every component.
        final ImmutableSet<String> allowedComponent =
            widgetParams == null ? ImmutableSet.<String>of() : ImmutableSet.copyOf(widgetParams);
        final Predicate<ComponentModel> componentFilter =
            new Predicate<ComponentModel>()
            {
                @Override
                public boolean apply(@Nullable final ComponentModel input)
                {
                    if (input == null){
                        return false;
                    }
                    return allowedComponent.contains(input.getType().name());
                }
            };
        // A new presenter is built for each request, from the _profile current at that moment.
        final ProfileOverviewPresenter profileOverviewPresenter =
            new ProfileOverviewPresenter(
                _profile, _clientFactory,
                componentFilter);
        panel.add(profileOverviewPresenter.getView());
    }
    private void setMyContentWidgetToPanel(final Panel panel)
    {
        _widgetPanels.put(MY_CONTENT_TAB_ID, panel);
        panel.clear();
        // The presenter is reused while the widget stays attached, but its view is requested again
        // with the current profile id and search parameters.
        if (_profileMyContentPresenter == null) {
            _profileMyContentPresenter = new ProfileMyContentPresenter(_clientFactory);
        }
        panel.add(_profileMyContentPresenter.getView(_profile.getId(), _searchParameters));
    }

    private void setContactsWidgetToPanel(final Panel panel)
    {
        _widgetPanels.put(CONTACTS_TAB_ID, panel);
        panel.clear();
        // The pager fetches each page of friend badges through the friends controller with the
        // offset and limit it asks for, and draws each badge with its first-item and
        // last-item-of-page flags.
        final PanelPagingWidget<PersonBadgeModel> contactsPager = new PanelPagingWidget<>(
            new PanelPagingWidgetProvider<PersonBadgeModel>()
            {
                @Override
                public void getListAndCount(final int offset, final int limit, final AsyncCallback<ListAndCount<PersonBadgeModel>> callback)
                {
                    _clientFactory.personClientFactory().friendsController().getFriendBadges(_profile.getId(), offset, limit, callback);
                }

                @Override
                public IsWidget createItemWidget(final PersonBadgeModel data, final int index, final boolean firstItemOfPage, final boolean lastItemOfPage)
                {
                    return new PersonBadgeWidget<>(data, firstItemOfPage, lastItemOfPage);
                }
            }
        );
        contactsPager.setShowTopPager(false);
        contactsPager.update();
        panel.add(contactsPager);
    }

    private void setOptionsWidgetToPanel(final Panel panel)
    {
        _widgetPanels.put(OPTIONS, panel);
        panel.clear();
        // Built once, with a new option view and the current profile passed in both profile slots.
        // Later OPTIONS requests only show the same presenter in the new panel.
        if (_profileOptionsPresenter == null) {
            final ReactProfileOptionView optionsView = new ReactProfileOptionView();
            _profileOptionsPresenter = new ProfileOptionsPresenter(
                _clientFactory,
                optionsView,
                _profile, _profile,
                _clientFactory.localizedMessages().profileConstants(),
                _clientFactory.localizedMessages().profileMessages(),
                0);
        }
        _profileOptionsPresenter.show(panel);
    }

    /**
     * Reached from the script through the trigger bridge built in getProfileOptions when the event
     * name is 'profile-status-event'.
     */
    public void triggerProfileStatusEvent() {
        _clientFactory.eventManager().handleEvent(ProfileStatusEvent.INSTANCE);
    }

    @Nonnull
    public String getHistoryTokenForTab(final String tab)
    {
        // A null tab gives the profile's token without a tab part.
        if (tab == null) {
            return ReactProfileComponent.token(_profile.getId());
        }
        return ReactProfileComponent.token(_profile.getId(), tab);
    }

    @SuppressWarnings("UnusedDeclaration")
    public static void gotoHistoryToken(final String tokenWithParams)
    {
        // Adds a new browser history entry, whereas replaceHistoryToken overwrites the current
        // entry.
        History.newItem(tokenWithParams);
    }

    @SuppressWarnings("UnusedDeclaration")
    public static void replaceHistoryToken(final String tokenWithParams)
    {
        History.replaceItem(tokenWithParams);
    }

    @Nonnull
    public static String detectLinksAndEmails(final String source)
    {
        // Wraps the URLs and e-mail addresses found in the text in anchor tags. A link opens in a
        // new window only when it points away from the current domain.
        return UrlDetector.addAnchorTags(source, null, UrlDetector.LinkToNewWindow.ONLY_ON_FOREIGN_DOMAIN, Toro.getCurrentDomain(), null, true);
    }

    @Nonnull
    private static JavaScriptObject createGwtConfig(final PersonDetailsModel profile, final HostPropertiesBean hostPropertiesBean)
    {
        // Keeps visible components, maps each to its type name, drops null names and collapses
        // duplicates. For example, components A visible, A visible and B hidden give {"A"}.
        final ImmutableSet<String> visibleModules = FluentIterable.from(profile.getComponents())
            .filter(ComponentModel.IS_VISIBLE_PREDICATE)
            .transform(ComponentModel.TO_TYPE)
            .transform(Type.TO_NAME)
            .filter(Predicates.<String>notNull())
            .toSet();
        return createGwtConfig(visibleModules.toArray(new String[0]));
    }

    @Nonnull
    private static native JavaScriptObject createGwtConfig(String[] visibleModules)
    /*-{
        return $wnd.JONXPersonReactModules.profile.createGwtConfig(visibleModules);
    }-*/;

    private static native void setSelectedTab(final JavaScriptObject javascriptAppInstance, String selectedTab)
    /*-{
        javascriptAppInstance.setSelectedTab(selectedTab);
    }-*/;

    private static native void reloadView(final JavaScriptObject javascriptAppInstance)
    /*-{
        javascriptAppInstance.reloadProfile();
    }-*/;

    @Nonnull
    public static native JavaScriptObject getProfileApp()
    /*-{
        if ($wnd.JONXPersonReactModules.profile) {
            return $wnd.JONXPersonReactModules.profile;
        }
        return function () {
            return {
                display: function () {
                    var warning = $doc.createElement("div");
                    warning.style.color = "red";
                    warning.appendChild($doc.createTextNode("Profil nicht geladen - bitte neu laden"));
                    this.appendChild(warning);
                }
            };
        };
    }-*/;

    @Nonnull
    private static native JavaScriptObject getProfileOptions(String locale, String profileId, String selectedTab, JavaScriptObject gwtConfig, JustProfileAppWidget appWidget)
    /*-{
          var appWidgetConfig = {
              instance: function () {
                  return appWidget;
              },
              trigger: function(appWidget, eventName) {
                  switch (eventName) {
                      case 'profile-status-event':
                          appWidget.@de.braretix.onx.person.presentation.client.ui.JustProfileAppWidget::triggerProfileStatusEvent()();
                          break;
                  }
              }
          };

          return $wnd.JONXPersonReactModules.options.getOptions(locale, profileId, selectedTab, gwtConfig, appWidgetConfig);
    }-*/;
}
