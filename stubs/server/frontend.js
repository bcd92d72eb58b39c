// Stand-in for the platform's front-end bundles (just-client-libs, components, context, search, people, news, wiki,
// chat, drive, admin, notification): the stand-in server (stubs/server, FrontendService) answers it for each bundle
// that the host page of the GWT client loads. It defines only the names that the client calls, each doing plain work
// from its arguments, with no styling and no features of its own: the entity and profile apps read their item
// through the program's REST API and ask the GWT widget handed to them for each component and tab; an app with no
// GWT part renders one plain element that names it; the event bus hands events to its listeners; as the wiki front
// end does, the edit links of the client's components show above the entity app's content; as the people
// front end does, a profile address shows the client's exported profile component.
(function (w) {
    "use strict";
    if (w.kurabiteGlobalBus) {
        return; // loaded once, whatever bundle address it was loaded under
    }
    var api = (w.contextPath || "/toro") + "/api/v1";

    function element(parent, tag, text) {
        var e = document.createElement(tag);
        if (text) {
            e.textContent = text;
        }
        parent.appendChild(e);
        return e;
    }

    function getJson(url) {
        return fetch(url, {credentials: "same-origin", headers: {Accept: "application/json"}}).then(function (r) {
            if (!r.ok) {
                throw new Error(url + " answered " + r.status);
            }
            return r.json();
        });
    }

    // an app as JavascriptAppWidget starts it: initDomEl(element, options) gives the running instance;
    // render(root, options, instance) fills root and is called again on each change
    function app(render) {
        return {
            initDomEl: function (el, options) {
                var root = element(el, "div");
                var instance = {
                    options: options,
                    updateProps: function (e, o) { instance.options = o; render(root, o, instance); },
                    removeFromDom: function () { root.remove(); }
                };
                render(root, options, instance);
                return instance;
            }
        };
    }

    // an app with no GWT part: one plain element that names it
    function named(name) {
        return app(function (root) { root.textContent = name; });
    }

    // an app of a JsType(isNative = true) class: new App().render(element, props), remove()
    function nativeApp(name) {
        function App() {}
        App.prototype.render = function (el) { this.root = element(el, "div", name); };
        App.prototype.remove = function () { if (this.root) { this.root.remove(); } };
        return App;
    }

    // the entity app: the entity's name and tabs from GET /api/v1/entity/{id}, the GWT widget's options, then its
    // content for the selected tab, or on the dashboard for each component of the entity
    var entityApp = {
        initDomEl: function (el, options) {
            var links = editLinks.bar = element(el, "div");
            showEditLinks();
            var root = element(el, "div");
            var widgetIds = [];
            var rendering = 0;
            var instance = {options: options};

            function gwtWidget(parent, type, params) {
                var e = element(parent, "div");
                try {
                    widgetIds.push(instance.options.widget.replaceElementWithGWTWidget(e, type, params || null, null));
                } catch (error) {
                    e.textContent = type + ": " + error.message; // e.g. CHILD_ENTITIES, whose entity type the API leaves out
                }
            }

            function render() {
                var o = instance.options;
                var current = ++rendering;
                getJson(api + "/entity/" + encodeURIComponent(o.entityId)).then(function (entity) {
                    if (current !== rendering) {
                        return;
                    }
                    widgetIds.splice(0).forEach(function (id) { o.widget.removeGwtWidgetById(id); });
                    root.textContent = "";
                    element(root, "h1", entity.name);
                    var tabs = element(root, "ul");
                    entity.entityTabs.forEach(function (tab) {
                        element(element(tabs, "li"), "a", tab).href = "#entity." + entity.id.split(",")[1] + "." + tab;
                    });
                    gwtWidget(root, "ENTITY_OPTIONS");
                    var tab = o.selectedTab;
                    if (tab && tab.widgetType !== "DASHBOARD") {
                        gwtWidget(root, "ENTITY_TAB:" + tab.widgetType, tab.widgetParams);
                    } else {
                        entity.modules.forEach(function (module) { gwtWidget(root, "ENTITY_COMPONENT:" + module); });
                    }
                });
            }

            instance.updateProps = function (e, o) { instance.options = o; render(); };
            instance.setEntity = function (entityId, selectedTab) {
                instance.options.entityId = entityId;
                instance.options.selectedTab = selectedTab;
                render();
            };
            instance.setSelectedTab = function (selectedTab) {
                instance.options.selectedTab = selectedTab;
                render();
            };
            instance.removeFromDom = function () {
                root.remove();
                links.remove();
            };
            render();
            return instance;
        }
    };

    // the wiki front end's part: the edit links of the client's components (RENDER_WIKI_EDIT_LINK with component,
    // callback, name and position), in position order above the entity app's content, a click calling the component's
    // callback; LOCK_ disables or enables a component's link, REMOVE_ takes it away, DEACTIVATE_ hides all links while
    // an editor is open and ACTIVATE_ shows them again
    var editLinks = {byComponent: {}, bar: null};
    function showEditLinks() {
        var bar = editLinks.bar, byComponent = editLinks.byComponent;
        if (!bar) {
            return;
        }
        bar.textContent = "";
        Object.keys(byComponent).map(function (c) { return byComponent[c]; })
            .sort(function (a, b) { return a.position - b.position; })
            .forEach(function (link) {
                var button = element(bar, "button", link.name);
                button.disabled = !!link.locked;
                button.onclick = function () { link.callback(); };
            });
    }

    // the profile app: the person's name from GET /profile/api/v1/{id}, then the GWT widget's options and the
    // selected tab (its overview shows the components that the widget's config names visible); the widget
    // replaces a panel only by one of the same type, so the panels of other tabs stay in place, hidden
    function renderProfile(root, o, instance) {
        instance.setSelectedTab = function (tab) { o.selectedTab = tab; renderProfile(root, o, instance); };
        instance.reloadProfile = function () { renderProfile(root, o, instance); };
        getJson((w.contextPath || "/toro") + "/profile/api/v1/" + encodeURIComponent(o.profileId)).then(function (p) {
            var widget = o.appWidgetConfig.instance();
            if (!root.firstChild) {
                element(root, "h1");
                widget.replaceElementWithGWTWidget(element(root, "div"), "OPTIONS", null);
            }
            root.firstChild.textContent = p.fullName;
            Array.prototype.forEach.call(root.children, function (e, i) { e.hidden = i > 1; });
            widget.replaceElementWithGWTWidget(element(root, "div"), o.selectedTab || "INFO", o.gwtConfig.visibleModules);
        });
    }

    w.onx = {
        features: {enabled: {entity: true}},
        content: {entity: entityApp},
        entity: {
            getOptions: function (locale, entityId, selectedTab, layoutEntityId, gwtConfig, createMenuApi, entityApi, widget) {
                return {locale: locale, entityId: entityId, selectedTab: selectedTab, widget: widget};
            }
        },
        // the breadcrumb: its items as links
        breadcrumb: {
            renderBreadcrumb: app(function (root, o) {
                root.textContent = "";
                o.data.items.forEach(function (item) {
                    element(root, item.link ? "a" : "span", item.name + " ").href = item.link || "";
                });
            })
        },
        components: {OnxCreateEntityChildrenMenu: named("OnxCreateEntityChildrenMenu")}
    };

    w.just = {
        archivednews: {
            StreamApp: nativeApp("StreamApp"),
            PostDetailsApp: nativeApp("PostDetailsApp"),
            TopNewsApp: nativeApp("TopNewsApp")
        }
    };

    w.juco = {LeftMenuReactComponent: named("LeftMenuReactComponent")};

    w.JONXPersonReactModules = {
        profile: (function () {
            var profileApp = app(renderProfile);
            profileApp.createGwtConfig = function (visibleModules) { return {visibleModules: visibleModules}; };
            return profileApp;
        })(),
        options: {
            getOptions: function (locale, profileId, selectedTab, gwtConfig, appWidgetConfig) {
                return {locale: locale, profileId: profileId, selectedTab: selectedTab, gwtConfig: gwtConfig,
                    appWidgetConfig: appWidgetConfig};
            }
        }
    };

    w.searchApp = {
        searchPageHeader: {"default": named("searchPageHeader")},
        searchFilterEditPage: {"default": named("searchFilterEditPage")}
    };
    w.saveSearchFilterMenuApp = named("saveSearchFilterMenuApp");
    w.DriveFolderApp = named("DriveFolderApp");
    w.allEntities = {App: named("allEntities")};
    w.justDrive = {
        translate: function (key, callback) { return callback(key); },
        getIconUrlForMimeType: function () { return null; },
        refreshFolder: function () {}
    };
    // the apps of AngularAppWidget: one plain element that names the app
    w.appsService = {
        initialize: function (name, el) { element(el, "div", name); },
        remove: function (el) { el.textContent = ""; }
    };
    w.openToast = function (headline, text) {
        element(document.getElementById("notifications-list") || document.body, "div", headline + ": " + text);
    };
    w.registerPopupForEntity = function (el, entityId) { el.setAttribute("data-entity", entityId); };
    w.detachPopupFromEntity = function (el) { el.removeAttribute("data-entity"); };

    // the event bus: fireEvent hands the event's name and data to each listener of the name
    var listeners = {};
    w.kurabiteGlobalBus = {
        addEventHandler: function (name, listener) {
            (listeners[name] = listeners[name] || []).push(listener);
            return listener;
        },
        removeEventHandler: function (name, listener) {
            listeners[name] = (listeners[name] || []).filter(function (l) { return l !== listener; });
        },
        fireEvent: function (name, data) {
            (listeners[name] || []).slice().forEach(function (l) { l(name, data); });
        }
    };

    w.kurabiteGlobalBus.addEventHandler("RENDER_WIKI_EDIT_LINK", function (name, data) {
        editLinks.byComponent[data.component] = {name: data.name, position: data.position, callback: data.callback};
        showEditLinks();
    });
    w.kurabiteGlobalBus.addEventHandler("REMOVE_WIKI_EDIT_LINK", function (name, data) {
        delete editLinks.byComponent[data.component];
        showEditLinks();
    });
    w.kurabiteGlobalBus.addEventHandler("LOCK_WIKI_EDIT_LINK", function (name, data) {
        var link = editLinks.byComponent[data.component];
        if (link) {
            link.locked = data.locked;
            showEditLinks();
        }
    });
    ["DEACTIVATE_WIKI_EDIT_LINK", "ACTIVATE_WIKI_EDIT_LINK"].forEach(function (event) {
        w.kurabiteGlobalBus.addEventHandler(event, function () {
            if (editLinks.bar) {
                editLinks.bar.hidden = event === "DEACTIVATE_WIKI_EDIT_LINK";
            }
        });
    });

    // the page scaffold: the client's editors follow the scrolling of its content wrapper, which holds the client
    document.addEventListener("DOMContentLoaded", function () {
        var just = document.getElementById("just");
        var wrapper = document.createElement("div");
        wrapper.className = "onx-lightness-scaffold__contentWrapper";
        just.parentNode.insertBefore(wrapper, just);
        wrapper.appendChild(just);
        // the platform's editor plugin, which the client sets up on each editor: no features of its own here
        w.CKEDITOR.plugins.just = {setUpApi: function () {}};
        showProfile();
    });

    // the people front end's part: on a profile address (#/people/profile/<id>[/<tab>[/<search>]]) the client's
    // profile component (just.people.GWTProfileComponent) shows that person and tab in the client's content
    // element, in place of the client's own page there; on another address it is removed
    var profile = null;
    function showProfile() {
        var content = document.getElementById("connect-content");
        if (!content) {
            return setTimeout(showProfile, 50); // the client is not rendered yet
        }
        var address = /^#\/people\/profile\/(\d+)(?:\/([^/?]+))?(?:\/([^?]+))?/.exec(w.location.hash);
        if (profile && !address) {
            profile.remove();
            profile.element.remove();
            profile = null;
        } else if (address && !profile) {
            var el = element(content, "div");
            profile = new w.just.people.GWTProfileComponent(el);
            profile.element = el;
        }
        if (address) {
            profile.render(address[1], address[2] || null, address[3] ? decodeURIComponent(address[3]) : null);
        }
        Array.prototype.forEach.call(content.children, function (c) { c.hidden = profile && c !== profile.element; });
    }
    w.addEventListener("hashchange", showProfile);

    // the Just context of the host page: no other app's name is known here
    w.justContext = w.justContext || {};
    w.justContext.getAppName = function () { return null; };
    w.justcontext = {getPreviewManager: function () { return {}; }};
})(window);
