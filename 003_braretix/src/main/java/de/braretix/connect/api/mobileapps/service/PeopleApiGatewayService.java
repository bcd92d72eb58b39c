package de.braretix.connect.api.mobileapps.service;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface PeopleApiGatewayService {
}
