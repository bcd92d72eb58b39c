package de.braretix.session;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface RedisHealthService {
}
