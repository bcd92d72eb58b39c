package de.braretix.connect.api.mobileapps.service;

import de.braretix.connect.api.mobileapps.model.PeopleApiConfig;

import javax.annotation.Nonnull;

/**
 * Access to the people service through the API gateway, on behalf of the user of the current
 * request.
 */
public interface PeopleApiGatewayService {

  /**
   * Reads the people app configuration (absence notes, absence status, birthday list).
   *
   * @throws de.braretix.connect.api.mobileapps.common.model.ApiGatewayException if the gateway
   *     answers with an error status
   */
  @Nonnull
  PeopleApiConfig config();
}
