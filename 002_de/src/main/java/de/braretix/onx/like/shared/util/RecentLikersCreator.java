package de.braretix.onx.like.shared.util;

// SKELETON: written from the build's missing types; complete it from its callers.
public class RecentLikersCreator<T> {
}
