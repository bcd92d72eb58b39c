package de.braretix.onx.configuration;

import java.io.IOException;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.beans.factory.config.PropertiesFactoryBean;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.Resource;

import ro.isdc.wro.http.ConfigurableWroFilter;
import ro.isdc.wro.http.WroFilter;
import ro.isdc.wro.manager.factory.WroManagerFactory;

/**
 * Spring beans definitions configuring the WRO (Web Resource Optimizer) filter.
 */
@Configuration
@ParametersAreNonnullByDefault
public class WroConfig {

    @Bean
    public FilterRegistrationBean<WroFilter> wroFilter(
        @Qualifier("wroProperties") final PropertiesFactoryBean wroProperties,
        final WroManagerFactory wroManagerFactory) throws IOException {
        final FilterRegistrationBean<WroFilter> registrationBean = new FilterRegistrationBean<>();
        final ConfigurableWroFilter filter = new ConfigurableWroFilter();
        filter.setWroManagerFactory(wroManagerFactory);
        // getObject returns the Properties read from the configured location; an IOException while
        // reading propagates out of this bean method and aborts its creation.
        filter.setProperties(wroProperties.getObject());
        registrationBean.setFilter(filter);
        registrationBean.addUrlPatterns("/assets/*");
        // Order 2 places this filter after any registered filters with lower order values, such as
        // the negative ones used for session and multipart handling.
        registrationBean.setOrder(2);
        return registrationBean;
    }

    @Bean
    @Qualifier("wroProperties")
    public PropertiesFactoryBean wroProperties(@Value("${wro.config.file}") final Resource wroConfig) {
        final PropertiesFactoryBean factoryBean = new PropertiesFactoryBean();
        factoryBean.setLocation(wroConfig);
        return factoryBean;
    }
}
