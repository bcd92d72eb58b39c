package de.braretix.onx.searchnew.business.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class SearchLtrSearchTrackingInfo {
}
