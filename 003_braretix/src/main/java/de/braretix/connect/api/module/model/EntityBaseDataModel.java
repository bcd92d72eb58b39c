package de.braretix.connect.api.module.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class EntityBaseDataModel {
}
