package de.braretix.connect.api.security;

import com.ellebex.toro.common.shared.model.NotLoggedInException;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.common.AuthorizedContext;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * Resolves handler method parameters annotated with {@link AuthorizedContext}. A parameter of
 * the plain {@link AuthorizationCheckContext} type also accepts callers that are not logged in;
 * every other context type (AuthorizationContext and its views with user id, locale, search
 * roles) needs a logged in user, else a {@link NotLoggedInException} is thrown.
 */
@ParametersAreNonnullByDefault
public class AuthorizationContextArgumentResolver implements HandlerMethodArgumentResolver {

  private final RestApiAuthorizationContextProvider _authorizationContextProvider;

  public AuthorizationContextArgumentResolver(final RestApiAuthorizationContextProvider authorizationContextProvider) {
    _authorizationContextProvider = authorizationContextProvider;
  }

  @Override
  public boolean supportsParameter(final MethodParameter parameter) {
    // Any parameter type with the annotation is accepted here. resolveArgument decides which
    // context is supplied.
    return parameter.hasParameterAnnotation(AuthorizedContext.class);
  }

  @Nonnull
  @Override
  public Object resolveArgument(
      final MethodParameter parameter,
      final ModelAndViewContainer mavContainer,
      final NativeWebRequest webRequest,
      final WebDataBinderFactory binderFactory) throws NotLoggedInException {
    // Spring returns null here when the underlying request is not an HttpServletRequest. In that
    // case this fails at once rather than building a context without a request.
    final HttpServletRequest request = webRequest.getNativeRequest(HttpServletRequest.class);
    if (request == null) {
      throw new IllegalStateException("@AuthorizedContext needs an HTTP servlet request");
    }
    // This is an exact type match. A parameter declared with any other type, even a related one,
    // takes the logged-in path below.
    if (AuthorizationCheckContext.class.equals(parameter.getParameterType())) {
      return _authorizationContextProvider.getAuthorizationCheckContext(request);
    }
    // A caller who is not logged in gets NotLoggedInException here, and the handler method is not
    // invoked.
    return _authorizationContextProvider.getAuthorizationContext(request);
  }
}
