/*
 * Sets up Spring Web MVC for the API request paths. It defines the multipart resolver bean and
 * adds an argument resolver built from the injected authorization context provider. It places
 * string, byte-array and custom Jackson converters ahead of Spring's default converters, and it
 * attaches a no-cache interceptor and an app version check interceptor to API path patterns. It
 * also registers a JSP view resolver plus two view-only routes. @EnableWebMvc makes Spring call
 * these WebMvcConfigurer callbacks while it builds the MVC infrastructure.
 */
package de.braretix.connect.api.configuration;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.braretix.connect.api.security.AuthorizationContextArgumentResolver;
import de.braretix.connect.api.security.RestApiAuthorizationContextProvider;
import de.braretix.onx.social.SocialClientVersionsService;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.multipart.MultipartResolver;
import org.springframework.web.multipart.support.StandardServletMultipartResolver;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.ViewResolverRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.view.InternalResourceViewResolver;

/**
 * Configuration for Spring Web MVC.
 * <p> Main intention of this class is for handling API based requests.
 */
@EnableWebMvc
@Configuration
@ParametersAreNonnullByDefault
public class JustRestApiWebConfiguration implements WebMvcConfigurer {

  /**
   * Used only to build the AuthorizationContextArgumentResolver in addArgumentResolvers.
   */
  @Autowired
  private RestApiAuthorizationContextProvider _authorizationContextProvider;

  /**
   * The qualifier selects the bean named "objectMapper" when more than one ObjectMapper exists.
   * That mapper backs the Jackson converter added in extendMessageConverters.
   */
  @Autowired
  @Qualifier("objectMapper")
  private ObjectMapper _objectMapper;

  /**
   * Handed to each JustSocialAppVersionCheckInterceptor created in addInterceptors.
   */
  @Autowired
  private SocialClientVersionsService _socialClientVersionsService;

  /**
   * DispatcherServlet looks up its multipart resolver by the bean name "multipartResolver", so
   * that name must stay. StandardServletMultipartResolver relies on Servlet 3 part parsing, so
   * upload limits come from the servlet multipart configuration.
   */
  @Nonnull
  @Bean(name = "multipartResolver")
  public MultipartResolver getCommonsMultipartResolver() {
    return new StandardServletMultipartResolver();
  }

  @Override
  public void addArgumentResolvers(List<HandlerMethodArgumentResolver> argumentResolvers) {
    // Spring consults custom argument resolvers after its built-in ones. This resolver is how
    // handler parameters of the authorization context types get their values.
    argumentResolvers.add(new AuthorizationContextArgumentResolver(_authorizationContextProvider));
  }

  /**
   * This callback runs after Spring has registered its default converters. Spring uses the first
   * converter in the list that can handle the body type and media type, so these three inserts
   * take priority over the defaults. The defaults stay in the list after them.
   */
  @Override
  public void extendMessageConverters(List<HttpMessageConverter<?>> converters) {

    // we put the string converter on top of the list

    // StringHttpMessageConverter: shall not write the Accept-Charset header
    final StringHttpMessageConverter stringHttpMessageConverter = new StringHttpMessageConverter();
    // Without this, every string response would carry an Accept-Charset header listing each
    // charset the JVM supports.
    stringHttpMessageConverter.setWriteAcceptCharset(false);
    // Each insert uses an explicit index after the previous one. The final order is string, byte
    // array, Jackson, then the defaults. A String return value is therefore written as raw text
    // rather than as a JSON-quoted string.
    converters.add(0, stringHttpMessageConverter);

    // ByteArrayHttpMessageConverter: if handler provides an byte array to send
    converters.add(1, new ByteArrayHttpMessageConverter());

    // Add custom object mapper for the jackson converter
    converters.add(2, new MappingJackson2HttpMessageConverter(_objectMapper));
  }

  @Override
  public void addInterceptors(InterceptorRegistry registry) {
    registry.addInterceptor(new JsonCachingInterceptor()).addPathPatterns("/api/**", "/profile/api/**", "/context/api/**", "/connect/api/**", "/chat/api/**", "/profile-migration/api/**", "/search/api/**", "/mobile/api/**");
    // A new interceptor instance is created here. It shares the injected version service with
    // nothing else in this class.
    registry.addInterceptor(new JustSocialAppVersionCheckInterceptor(_socialClientVersionsService)).addPathPatterns("/api/**", "/mobile/api/**");
  }

  @Override
  public void configureViewResolvers(ViewResolverRegistry registry) {
    // A view name such as "/approve" resolves to "/api/views" + "/approve" + ".jsp", which is
    // "/api/views/approve.jsp", and the request is forwarded to that JSP.
    final InternalResourceViewResolver internalResourceViewResolver = new InternalResourceViewResolver();
    internalResourceViewResolver.setPrefix("/api/views");
    internalResourceViewResolver.setSuffix(".jsp");
    // Makes every Spring bean readable in the JSPs as a request attribute under its bean name.
    internalResourceViewResolver.setExposeContextBeansAsAttributes(true);
    // Resolvers with a lower order value are consulted first, so any resolver ordered below 2 gets
    // the view name before this one.
    internalResourceViewResolver.setOrder(2);

    registry.viewResolver(internalResourceViewResolver);
  }

  @Override
  public void addViewControllers(ViewControllerRegistry registry) {
    // Maps these URLs straight to views with no controller. For example, "/auth/approve" renders
    // "/approve", which is "/api/views/approve.jsp".
    registry.addViewController("/auth/approve").setViewName("/approve");
    registry.addViewController("/auth/index").setViewName("/index");
  }

  /**
   * Interceptor that sets the cache control header.
   */
  private static final class JsonCachingInterceptor implements HandlerInterceptor {
  
    /**
     * Tells browsers and proxies not to store or reuse the response, and to revalidate it at once.
     */
    private static final String NO_CACHE_VALUE = "no-store, no-cache, no-transform, must-revalidate, max-age=0";
  
    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
      String accept = request.getHeader(HttpHeaders.ACCEPT);
      // Only GET requests that send an Accept header qualify. A request with no Accept header, or
      // any other HTTP method, leaves the response headers untouched.
      if ((accept != null) && (HttpMethod.GET.name().equalsIgnoreCase(request.getMethod()))) {
        // JSON responses to GET requests must not be cached.
        if (accept.toLowerCase().startsWith(MediaType.APPLICATION_JSON_VALUE)) {
          response.setHeader(HttpHeaders.CACHE_CONTROL, NO_CACHE_VALUE);

          if (response.containsHeader(HttpHeaders.PRAGMA)) {
            response.setHeader(HttpHeaders.PRAGMA, "");
          }
        }
      }
      // The request always continues to the handler; this interceptor only adjusts headers.
      return true;
    }

  }

}
