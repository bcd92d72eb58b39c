/*
 * Publishes the OpenAPI docs for the service through springdoc. The class annotations declare an
 * OAuth2 authorization-code scheme named "oauth2" with a single "api" scope, and they require that
 * scheme for every operation. Each @Bean method registers a GroupedOpenApi that picks controller
 * paths by an ant-style pattern, so the docs UI lists each API as its own group.
 * afterPropertiesSet runs once after Spring has built the bean and changes the global springdoc
 * configuration. It hides the authorization context parameters and documents the listed id wrapper
 * types as plain strings.
 */
package de.braretix.connect.api.configuration;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.impl.AuthorizationCheckContextWithRole;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.notifications.shared.model.NotificationId;

import io.swagger.v3.oas.annotations.OpenAPIDefinition;
import io.swagger.v3.oas.annotations.enums.SecuritySchemeIn;
import io.swagger.v3.oas.annotations.enums.SecuritySchemeType;
import io.swagger.v3.oas.annotations.info.Info;
import io.swagger.v3.oas.annotations.security.OAuthFlow;
import io.swagger.v3.oas.annotations.security.OAuthFlows;
import io.swagger.v3.oas.annotations.security.OAuthScope;
import io.swagger.v3.oas.annotations.security.SecurityRequirement;
import io.swagger.v3.oas.annotations.security.SecurityScheme;

import javax.annotation.Nonnull;

import org.springdoc.core.GroupedOpenApi;
import org.springdoc.core.SpringDocUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Configuration for swagger openapi.
 */
@Configuration
@SecurityScheme(type = SecuritySchemeType.OAUTH2, name = "oauth2", 
  in = SecuritySchemeIn.HEADER, 
  flows = @OAuthFlows(
  authorizationCode = @OAuthFlow(authorizationUrl = "/toro/oauth/authorize", tokenUrl = "/toro/oauth/token", scopes = @OAuthScope(name = "api", description = "Access to your data Just")))
  )
@OpenAPIDefinition(
  info = @Info(
    description = "api docs for just social"), security=@SecurityRequirement(name="oauth2")
)
public class JustApiSwaggerConfiguration implements InitializingBean {
    


  /**
   * @param apiRoot for which paths should be used for this configuration.
   * @return path patterns below the api root
   */
  @Nonnull
  @Bean
  public GroupedOpenApi toroApi(@Value("${api.root}") String apiRoot) {
    return GroupedOpenApi.builder().group("JUST Toro API").
        pathsToMatch(apiRoot + "/v1/**").
        displayName("JUST Toro API").
        build();
  }

  /**
   * @return path patterns for /connect
   */
  @Nonnull
  @Bean
  public GroupedOpenApi entityApi() {
    // Unlike the Toro group, this prefix is fixed and does not depend on api.root.
    return GroupedOpenApi.builder().group("JUST Entity - Internal API").
        pathsToMatch("/connect/api/v1/**").
        displayName("JUST Entity - Internal API").build();
  }

  /**
   * @return path patterns for /context
   */
  @Nonnull
  @Bean
  public GroupedOpenApi contextApi() {
    return GroupedOpenApi.builder().group("JUST Context - Internal API").
        pathsToMatch("/context/api/v1/**").
        displayName("JUST Context - Internal API").build();
  }

  /**
   * @return path patterns for /mobile
   */
  @Nonnull
  @Bean
  public GroupedOpenApi mobileApi() {
    return GroupedOpenApi.builder().group("JUST Mobile - Internal API").
        pathsToMatch("/mobile/api/v1/**").
        displayName("JUST Mobile - Internal API").build();
  }

  /**
   * @return path patterns for /search
   */
  @Nonnull
  @Bean
  public GroupedOpenApi searchApi() {
    return GroupedOpenApi.builder().group("JUST Search - Internal API").
        pathsToMatch("/search/api/v1/**").
        displayName("JUST Search - Internal API").build();
  }
  
  /**
   * @return path patterns for /profile-migration
   */
  @Nonnull
  @Bean
  public GroupedOpenApi profileMigrationApi() {
    // The group key and the display name differ here. The key identifies the group, and the
    // display name is the label the docs UI shows.
    return GroupedOpenApi.builder().group("JUST Profile Migration - Public API").
        pathsToMatch("/profile-migration/api/v1/**").
        displayName("JUST Profile Migration API").build();
  }

  /**
   * @return path patterns for /profile
   */
  @Nonnull
  @Bean
  public GroupedOpenApi profileApi() {
    // As with the profile migration group, the display name leaves out the "Internal API" suffix
    // that the group key has.
    return GroupedOpenApi.builder().group("JUST Profile - Internal API").
        pathsToMatch("/profile/api/v1/**").
        displayName("JUST Profile API").build();
  }

  // Spring calls this after dependency injection, so the springdoc settings are changed once, when
  // this configuration bean is created.
  @Override
  public void afterPropertiesSet() {
    // SpringDocUtils.getConfig() is a static accessor, so every change below applies to all groups
    // defined above, not just one.
    final SpringDocUtils springDocConfig = SpringDocUtils.getConfig();
    // Handler parameters of these authorization context types are left out of the generated
    // request description, so clients never see them as inputs. Examples are the
    // @AuthorizedContext AuthorizationCheckContextWithUserId arguments in DocumentController.
    springDocConfig.addRequestWrapperToIgnore(AuthorizationContext.class);
    springDocConfig.addRequestWrapperToIgnore(AuthorizationCheckContextWithUserId.class);
    springDocConfig.addRequestWrapperToIgnore(AuthorizationCheckContextWithLocale.class);
    springDocConfig.addRequestWrapperToIgnore(AuthorizationCheckContextWithRole.class);
    // Id wrapper types are documented with a String schema. For example, the GlobalId parentId
    // path variable of getDocumentsByParentId appears in the docs as a string rather than as an
    // object with fields.
    springDocConfig.replaceWithClass(GlobalId.class, String.class);
    springDocConfig.replaceWithClass(ProfileId.class, String.class);
    springDocConfig.replaceWithClass(EntityId.class, String.class);
    springDocConfig.replaceWithClass(ItemId.class, String.class);
    springDocConfig.replaceWithClass(TenantId.class, String.class);
    springDocConfig.replaceWithClass(NotificationId.class, String.class);
    springDocConfig.replaceWithClass(EntityType.class, String.class);
  }
  
}
