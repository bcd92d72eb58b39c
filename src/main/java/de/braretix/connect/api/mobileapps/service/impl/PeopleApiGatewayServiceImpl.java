/*
 * Fetches the people app configuration with one GET through the qualified RestOperations bean. The
 * URL is the configured gateway base URL plus "/config". HTTP error statuses are wrapped in
 * ApiGatewayException, and an empty body becomes IllegalStateException, so callers never receive
 * null.
 */
package de.braretix.connect.api.mobileapps.service.impl;

import de.braretix.connect.api.mobileapps.common.model.ApiGatewayException;
import de.braretix.connect.api.mobileapps.model.PeopleApiConfig;
import de.braretix.connect.api.mobileapps.service.PeopleApiGatewayService;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestOperations;

/**
 * Calls the people service through the API gateway with the rest operations of the mobile apps
 * gateway configuration, which forward the caller's credentials.
 */
@Service
@ParametersAreNonnullByDefault
public class PeopleApiGatewayServiceImpl implements PeopleApiGatewayService {

  private final RestOperations _restOperations;
  private final String _peopleApiUrl;

  @Autowired
  public PeopleApiGatewayServiceImpl(
      @Qualifier("mobileAppsApiGatewayRestOperations") final RestOperations restOperations,
      @Value("${just-people.apiGateway.url}") final String peopleApiUrl) {
    _restOperations = restOperations;
    _peopleApiUrl = peopleApiUrl;
  }

  @Nonnull
  @Override
  public PeopleApiConfig config() {
    try {
      // The path is appended as plain text, with no separator added or removed. A base URL ending
      // in /people gives /people/config.
      final PeopleApiConfig config = _restOperations.getForObject(_peopleApiUrl + "/config", PeopleApiConfig.class);
      if (config == null) {
        throw new IllegalStateException("People API gateway returned no config");
      }
      return config;
    } catch (final HttpStatusCodeException e) {
      throw new ApiGatewayException(e);
    }
  }
}
