package de.braretix.onx.chat.model;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.springframework.core.io.Resource;

/**
 * A resource that also has the HTTP headers it was served with, e.g. its content type.
 */
public interface ResourceWithHeaders extends Resource {

    /**
     * @return the headers by their names
     */
    @Nonnull
    Map<String, List<String>> getHeaders();
}
