package de.braretix.onx.util.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ProfileId;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads texts in the Quill delta format (JSON: {"ops":[{"insert": ...}, ...]} or the plain list of
 * ops).
 */
public final class QuillParseUtils {

    private static final Logger LOG = LoggerFactory.getLogger(QuillParseUtils.class);

    /**
     * An ObjectMapper can be shared between threads once it is configured, so one instance serves
     * all calls.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private QuillParseUtils() {
        // utility class
    }

    /**
     * Finds the mentioned persons: the inserts {"mention": {"id": ...}} whose id is a profile id
     * ("PROFILE,42") or a person number.
     *
     * @param quillDelta the text, may be null
     * @return the mentioned profiles; empty for null or a text that is no Quill delta
     */
    @Nonnull
    public static ImmutableSet<ProfileId> parseMentions(@Nullable final String quillDelta) {
        if (quillDelta == null || quillDelta.trim().isEmpty()) {
            return ImmutableSet.of();
        }
        final JsonNode root;
        try {
            root = MAPPER.readTree(quillDelta);
        } catch (final IOException e) {
            // Invalid JSON is logged at debug level only and treated as a text without mentions.
            LOG.debug("Not a Quill delta: {}", quillDelta, e);
            return ImmutableSet.of();
        }
        // Accepts both {"ops": [...]} and the bare array of ops.
        final JsonNode ops = root != null && root.isObject() ? root.get("ops") : root;
        if (ops == null || !ops.isArray()) {
            return ImmutableSet.of();
        }
        final ImmutableSet.Builder<ProfileId> result = ImmutableSet.builder();
        for (final JsonNode op : ops) {
            final JsonNode insert = op.get("insert");
            final JsonNode mention = insert != null && insert.isObject() ? insert.get("mention") : null;
            final JsonNode id = mention != null ? mention.get("id") : null;
            // Ops without a mention id, such as plain text inserts, are skipped.
            if (id == null || id.isNull()) {
                continue;
            }
            // asText turns a numeric id such as 42 into "42", so ids may be JSON numbers or
            // strings.
            final ProfileId profileId = toProfileId(id.asText());
            if (profileId != null) {
                result.add(profileId);
            }
        }
        return result.build();
    }

    @Nullable
    private static ProfileId toProfileId(@Nonnull final String id) {
        final String trimmed = id.trim();
        try {
            // For example, "PROFILE,42" is parsed with its prefix, and "42" as a bare person
            // number.
            if (trimmed.startsWith(ProfileId.PROFILE_PREFIX)) {
                return ProfileId.parse(trimmed);
            }
            return new ProfileId(Long.parseLong(trimmed));
        } catch (final RuntimeException e) {
            LOG.debug("Mention with invalid id {}", id);
            return null;
        }
    }
}
