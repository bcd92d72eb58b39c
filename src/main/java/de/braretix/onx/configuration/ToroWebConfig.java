package de.braretix.onx.configuration;

import de.braretix.onx.common.presentation.server.JucoLocaleResolver;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.Filter;
import javax.servlet.http.HttpServlet;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;
import org.springframework.context.annotation.Primary;
import org.springframework.core.annotation.Order;
import org.springframework.http.CacheControl;
import org.springframework.web.multipart.support.MultipartFilter;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.mvc.WebContentInterceptor;
import org.wings.session.WingServlet;

@Configuration
@ImportResource("classpath*:springmvc-servlet.xml")
@EnableWebMvc
@ParametersAreNonnullByDefault
public class ToroWebConfig implements WebMvcConfigurer {

    private final JucoLocaleResolver _jucoLocaleResolver;

    public ToroWebConfig(final JucoLocaleResolver jucoLocaleResolver) {
        _jucoLocaleResolver = jucoLocaleResolver;
    }

    @Override
    public void addInterceptors(final InterceptorRegistry registry) {
        // No path pattern is given, so the locale resolver runs for every handler mapped by MVC;
        // addInterceptor requires it to be a HandlerInterceptor.
        registry.addInterceptor(_jucoLocaleResolver);

        // REST responses must not be cached
        final WebContentInterceptor cachingInterceptor = new WebContentInterceptor();
        // noStore makes the interceptor send Cache-Control: no-store, so neither browsers nor
        // intermediate caches keep a copy.
        cachingInterceptor.setCacheControl(CacheControl.noStore());
        // The pattern limits the no-store header to handlers under /rest/; responses on other
        // paths are left to their own caching headers.
        registry.addInterceptor(cachingInterceptor).addPathPatterns("/rest/**");
    }

    /**
     * Defines a filter to handle {@code enctype=multipart/form-data} requests on the "import" and "upload" paths.
     *
     * @return The registration bean defining the filter.
     */
    @Bean
    @Nonnull
    public FilterRegistrationBean<MultipartFilter> multipartFilter() {
        final FilterRegistrationBean<MultipartFilter> filterRegistrastion = new FilterRegistrationBean<>();
        // negative order so this filter runs early and reads the form body first
        filterRegistrastion.setOrder(-101);
        final MultipartFilter filter = new MultipartFilter();
        // The filter resolves its MultipartResolver by this bean name from the root web
        // application context when it handles a request.
        filter.setMultipartResolverBeanName("multipartResolver");
        filterRegistrastion.setFilter(filter);
        // Only these two prefixes go through this filter; multipart requests on any other path are
        // not touched by it.
        filterRegistrastion.addUrlPatterns("/import/*", "/upload/*");

        return filterRegistrastion;
    }

    @Bean
    @Order(Integer.MIN_VALUE + 49)
    @Primary
    public FilterRegistrationBean<Filter> filter(@Qualifier("justSessionRepositoryFilter") final Filter sessionFilter) {
        final FilterRegistrationBean<Filter> reg = new FilterRegistrationBean<>();
        reg.setFilter(sessionFilter);
        reg.setOrder(Integer.MIN_VALUE + 49);
        reg.addUrlPatterns("/config/*");
        return reg;
    }

    /**
     * Registers the wings admin servlet under {@code /config/*}.
     *
     * @return servlet registration-bean
     */
    @Bean
    @Nonnull
    public ServletRegistrationBean<HttpServlet> superopertyServlet() {
        final ServletRegistrationBean<HttpServlet> superopertyServlet = new ServletRegistrationBean<>();
        final WingServlet wingsServlet = new WingServlet();
        // The wings servlet reads these init parameters by name; both values are class names given
        // as plain strings, so renaming those classes is not caught at compile time.
        superopertyServlet.addInitParameter("wings.mainclass", "com.ellebex.toro.admin.presentation.AdminServlet");
        superopertyServlet.addInitParameter("wings.lookandfeel.default", "org.wings.plaf.css.CSSLookAndFeel");
        superopertyServlet.setServlet(wingsServlet);
        superopertyServlet.addUrlMappings("/config/*");
        // A positive load-on-startup value makes the container create and initialise the servlet
        // at startup rather than on the first /config request; lower positive values start
        // earlier.
        superopertyServlet.setLoadOnStartup(3);
        return superopertyServlet;
    }
}
