/*
 * Keeps the wro4j web-resource cache in step with theme changes and turns web resource groups into
 * hashed /assets/ URLs for pages. The constructor registers this bean as the theme update listener
 * and the LESS reload listener. Theme events then discard the wro model's state, re-check the
 * affected cache keys through the resource watcher and reset theme cache entries.
 * getCurrentResourceNames reads cached hashes to build URLs. Every wro call needs a bound wro
 * Context: the request path binds one from the current request, event handlers bind one only when
 * a request and response are available, and the start-up warm-up thread binds one from
 * DummyHttpServletRequest, DummHttpServletResponse and the wro properties.
 */
package de.braretix.web.design;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.admin.LessResourceReloadListener;
import de.braretix.onx.admin.LessResourceReloadSource;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.design.business.ThemeReadDataService;
import de.braretix.onx.design.business.ThemeUpdateListener;
import de.braretix.onx.design.business.ThemeUpdateSource;
import de.braretix.onx.design.shared.model.StaticWebResource;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeId;
import de.braretix.onx.design.shared.model.ThemeWebResource;
import de.braretix.onx.design.shared.model.WebResource;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Optional;
import java.util.Properties;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.gwtwidgets.server.spring.ServletUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

import ro.isdc.wro.WroRuntimeException;
import ro.isdc.wro.cache.CacheKey;
import ro.isdc.wro.cache.CacheStrategy;
import ro.isdc.wro.cache.CacheValue;
import ro.isdc.wro.config.Context;
import ro.isdc.wro.config.factory.PropertyWroConfigurationFactory;
import ro.isdc.wro.config.jmx.WroConfiguration;
import ro.isdc.wro.http.WroFilter;
import ro.isdc.wro.manager.WroManager;
import ro.isdc.wro.manager.factory.WroManagerFactory;
import ro.isdc.wro.model.resource.Resource;
import ro.isdc.wro.model.resource.ResourceType;
import ro.isdc.wro.model.resource.support.change.ResourceWatcher;

@Service
@ParametersAreNonnullByDefault
public class WroCacheHandlerImpl implements ServerEventHandler, WebResourceHandler,
                                            ServletContextListener, ThemeCacheInitializer,
                                            ThemeUpdateListener, LessResourceReloadListener {

    /**
     * Cache key of the entity print preview stylesheet group, a CSS key with the minimize flag
     * set, matching the key findCacheKey builds for a CSS resource of that group name.
     */
    public static final CacheKey ENTITY_PRINT_PREVIEW_KEY = new CacheKey("entity-print-preview",
                                                                         ResourceType.CSS,
                                                                         true);

    /**
     * Groups re-checked when the theme cache is initialised and when the default theme changes, in
     * addition to the per-theme keys.
     */
    private static final ImmutableSet<CacheKey> DEFAULT_THEME_DEPENDENT_KEYS = ImmutableSet.of(
            ENTITY_PRINT_PREVIEW_KEY);

    private static final Logger LOG = LoggerFactory.getLogger(WroCacheHandlerImpl.class);

    private final WroFilter _wroFilter;

    /**
     * Taken from the filter, so the cache seen here is the one the filter serves. Each operation
     * calls create() and works on the cache strategy, model factory or resource watcher of the
     * manager it returns.
     */
    private final WroManagerFactory _wroManagerFactory;

    private final ThemeReadDataService _themeReadService;

    /**
     * wro4j settings read once at construction and used only to build the configuration for the
     * start-up warm-up.
     */
    private final Properties _wroProperties;

    /**
     * A failure of the properties factory bean is rethrown as IllegalStateException, which aborts
     * bean creation. Registration with both event sources comes last, after every field is
     * assigned.
     */
    @Autowired
    public WroCacheHandlerImpl(
            final FilterRegistrationBean<WroFilter> wroFilter,
            final ThemeReadDataService themeReadService,
            @Qualifier("wroProperties") final FactoryBean<Properties> wroProperties,
            final ThemeUpdateSource themeUpdateSource,
            final LessResourceReloadSource lessResourceReloadSource) {
        _wroFilter = wroFilter.getFilter();
        _wroManagerFactory = _wroFilter.getWroManagerFactory();
        _themeReadService = themeReadService;
        try {
            _wroProperties = wroProperties.getObject();
        } catch (final Exception e) {
            throw new IllegalStateException(e);
        }

        themeUpdateSource.setUpdateListener(this);
        lessResourceReloadSource.setReloadListener(this);
    }

    /**
     * Discards the model factory's state, re-checks the default-theme-dependent groups, then
     * writes null under each available theme's key in the cache strategy. The whole block is
     * skipped when no Context is bound and no current request exists.
     */
    @Override
    public void initThemeCache() {
        runInWroContextIfPossible(new WroContextHandler() {
            @Override
            public void runInWroContext() {
                _wroManagerFactory.create().getModelFactory().destroy();
                // This nested call finds the Context already bound, so it runs directly and leaves
                // the Context for the enclosing handler.
                checkCacheKeys(DEFAULT_THEME_DEPENDENT_KEYS);
                for (final Theme theme : _themeReadService.getAvailableThemes()) {
                    _wroManagerFactory.create()
                                      .getCacheStrategy()
                                      .put(findCacheKey(ThemeWebResource.of(theme.getId())), null);
                }

            }
        });
    }

    /**
     * Empties the whole cache strategy, covering every group and theme; nothing happens when no
     * Context can be bound.
     */
    public void clearCachedResources() {
        runInWroContextIfPossible(() -> {
            final CacheStrategy<CacheKey, CacheValue> cacheStrategy = _wroManagerFactory.create()
                                                                                        .getCacheStrategy();
            cacheStrategy.clear();
        });
    }

    /**
     * Re-checks the updated theme's own group. When the default theme changed, the print preview
     * group is also re-checked and every available theme's entry is reset to null, not only the
     * updated one.
     */
    @Override
    public void onThemeUpdated(final ThemeId themeId, final boolean isDefault) {
        runInWroContextIfPossible(() -> {
            final ThemeWebResource changedThemeResource = ThemeWebResource.of(themeId);
            _wroManagerFactory.create().getModelFactory().destroy();
            Optional.ofNullable(findCacheKey(changedThemeResource))
                    .ifPresent(cacheKey -> checkCacheKeys(ImmutableSet.of(cacheKey)));
            if (isDefault) {
                checkCacheKeys(DEFAULT_THEME_DEPENDENT_KEYS);
                for (final Theme theme : _themeReadService.getAvailableThemes()) {
                    _wroManagerFactory.create()
                                      .getCacheStrategy()
                                      .put(findCacheKey(ThemeWebResource.of(theme.getId())), null);
                }
            }
        });
    }

    /**
     * Binds a Context from this request unconditionally and always unbinds it in the finally
     * block. A WroRuntimeException on the first pass is logged, the model factory's state is
     * destroyed and the extraction runs once more; an exception on that retry reaches the caller.
     */
    @Override
    public ImmutableMap<WebResource, String> getCurrentResourceNames(
            final Iterable<WebResource> resources,
            final HttpServletRequest request,
            final HttpServletResponse response) {
        initWroContext(request, response);
        try {
            return extractResources(resources, request);
        } catch (final WroRuntimeException e) {
            LOG.warn("error when loading web reource names " + e.getMessage());
            // try to recreate caches and try again
            _wroManagerFactory.create().getModelFactory().destroy();
            return extractResources(resources, request);
        } finally {
            Context.unset();
        }
    }

    /**
     * Builds one asset URL per resource from the hash of its cached value, keeping input order.
     * Two equal resources in the input make ImmutableMap.Builder.build throw
     * IllegalArgumentException.
     */
    @Nonnull
    private ImmutableMap<WebResource, String> extractResources(
            final Iterable<WebResource> resources, final HttpServletRequest request) {
        final ImmutableMap.Builder<WebResource, String> mapBuilder = ImmutableMap.builder();
        final CacheStrategy<CacheKey, CacheValue> cacheStrategy = _wroManagerFactory.create()
                                                                                    .getCacheStrategy();
        for (final WebResource resource : resources) {
            final CacheKey key = findCacheKey(resource);
            if (key != null) {
                final CacheValue cachedValue = cacheStrategy.get(key);
                mapBuilder.put(resource, formatResourceName(key, cachedValue, request));
            }
        }
        return mapBuilder.build();
    }

    /**
     * CSS resources become CSS keys with the minimize flag true, and every other type becomes a JS
     * key with minimize false. For example, a CSS resource of group "main" yields CacheKey("main",
     * CSS, true).
     */
    @CheckForNull
    private CacheKey findCacheKey(final WebResource resource) {
        final CacheKey key = new CacheKey(resource.getGroupName(),
                                          resource.getType() == WebResource.WebResourceType.CSS
                                          ? ResourceType.CSS
                                          : ResourceType.JS,
                                          resource.getType() == WebResource.WebResourceType.CSS);
        return key;
    }

    /**
     * Joins the context path, /assets/, the group name, two underscores, the content hash and the
     * extension. Example: context path "/app", group "main", hash "3f2a" and CSS give
     * "/app/assets/main__3f2a.css"; an empty context path gives "/assets/main__3f2a.css".
     */
    @Nonnull
    private String formatResourceName(final CacheKey key,
                                      final CacheValue cachedValue,
                                      final HttpServletRequest request) {
        return request.getContextPath() + "/assets/" + key.getGroupName() + "__"
               + cachedValue.getHash() + (key.getType() == ResourceType.CSS
                                          ? ".css"
                                          : ".js");
    }

    /**
     * Work that needs a bound wro Context, run through runInWroContextIfPossible.
     */
    private interface WroContextHandler {
        void runInWroContext();
    }

    /**
     * Asks the resource watcher to check each key. The callback only logs a changed group and
     * ignores changed single resources. When called from a handler that already holds a Context,
     * the nested runInWroContextIfPossible leaves it bound.
     */
    private void checkCacheKeys(final ImmutableSet<CacheKey> cacheKeys) {
        runInWroContextIfPossible(new WroContextHandler() {
            @Override
            public void runInWroContext() {
                final ResourceWatcher resourceWatcher = _wroManagerFactory.create()
                                                                          .getResourceWatcher();
                for (final CacheKey key : cacheKeys) {
                    resourceWatcher.check(key, new ResourceWatcher.Callback() {
                        @Override
                        public void onResourceChanged(final Resource resource) {

                        }

                        @Override
                        public void onGroupChanged(final CacheKey key) {
                            LOG.info("resource group :" + key.getGroupName() + " changed");
                        }
                    });
                }
            }
        });
    }

    /**
     * Binds a Context for a live request using the filter's own configuration.
     */
    private void initWroContext(final HttpServletRequest request,
                                final HttpServletResponse response) {
        initWroContext(request, response, request.getServletContext(),
                       _wroFilter.getConfiguration());
    }

    /**
     * The FilterConfig handed to wro returns the given servlet context, no init parameters and a
     * null filter name, so every wro setting comes from config.
     */
    private void initWroContext(final HttpServletRequest request,
                                final HttpServletResponse response,
                                final ServletContext context,
                                final WroConfiguration config) {
        Context.set(Context.webContext(request, response, new FilterConfig() {

            @Override
            public ServletContext getServletContext() {
                return context;
            }

            @Override
            public Enumeration<String> getInitParameterNames() {
                return Collections.enumeration(Collections.emptySet());
            }

            @Override
            public String getInitParameter(final String name) {
                return null;
            }

            @Override
            public String getFilterName() {
                return null;
            }
        }), config);
    }

    /**
     * The Context is unbound afterwards only when this call bound it, so an outer handler keeps
     * its Context. An exception from the handler skips the unbind.
     */
    private void runInWroContextIfPossible(final WroContextHandler handler) {
        // Read before createWroContextIfPossible, which may bind a Context and make isContextSet
        // true.
        final boolean contextAlreadySet = Context.isContextSet();
        final boolean contextSet = createWroContextIfPossible(ServletUtils.getRequest(),
                                                              ServletUtils.getResponse());
        // With no bound Context and no current request and response, the handler is skipped
        // without any log entry.
        if (contextSet) {
            handler.runInWroContext();
            if (!contextAlreadySet) {
                Context.unset();
            }
        }
    }

    /**
     * Returns true when a Context is already bound or could be bound from the given request and
     * response. Returns false when either is null, and then nothing is bound.
     */
    private boolean createWroContextIfPossible(@Nullable final HttpServletRequest request,
                                               @Nullable final HttpServletResponse response) {
        if (Context.isContextSet()) {
            // context has already been set, no need to set it again.
            return true;
        } else if (request != null && response != null) {
            initWroContext(request, response);
            return true;
        }
        return false;
    }

    @Override
    public void contextDestroyed(final ServletContextEvent event) {
    }

    /**
     * Runs the warm-up on a new thread named WroCacheInitializer, so servlet context
     * initialization returns without waiting for it.
     */
    @Override
    public void contextInitialized(final ServletContextEvent event) {
        final Runnable warmupRunnable = () -> {
            warmUpCache(new DummyHttpServletRequest(), new DummHttpServletResponse(),
                        event.getServletContext());
        };
        new Thread(warmupRunnable, "WroCacheInitializer").start();
    }

    /**
     * Binds a Context from the given request, response and servlet context with a configuration
     * built from the wro properties. It then reads each StaticWebResource group's key from the
     * cache strategy, timing each group. A RuntimeException is logged, not thrown, and the timings
     * are logged in either case.
     */
    private void warmUpCache(final HttpServletRequest request,
                             final HttpServletResponse response,
                             final ServletContext servletContext) {
        final StopWatch stopWatch = new StopWatch("web resources warmup");
        try {
            LOG.info("start prewarming web resources cache");
            initWroContext(request, response, servletContext,
                           new PropertyWroConfigurationFactory(_wroProperties).create());
            final CacheStrategy<CacheKey, CacheValue> cacheStrategy = _wroManagerFactory.create()
                                                                                        .getCacheStrategy();
            for (final WebResource resource : StaticWebResource.values()) {
                final CacheKey key = findCacheKey(resource);
                if (key != null) {
                    // Each stop-watch task is named after its group, so prettyPrint lists one line
                    // per warmed group.
                    stopWatch.start(resource.getGroupName());
                    cacheStrategy.get(key);
                    stopWatch.stop();
                }
            }
            Context.unset();
            LOG.info("done with cache warming");
        } catch (final RuntimeException e) {
            LOG.error("exception during cache warm up", e);
        } finally {
            LOG.info(stopWatch.prettyPrint());
        }
    }

}
