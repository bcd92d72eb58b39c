package de.braretix.permission.client.rest;

// SKELETON: written from the build's missing types; complete it from its callers.
public class JustPermissionRequestConnector {
}
