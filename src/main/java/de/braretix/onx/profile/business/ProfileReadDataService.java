/*
 * Declares reads of stored profile attributes: the attribute configuration on its own, and the
 * attributes or sections of one or many profiles. Each profile read takes a configuration as an
 * argument.
 */
package de.braretix.onx.profile.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.profile.model.ProfileAttributes;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.profile.model.ProfileSection;
import java.util.Map;

/**
 * Reads the stored profile attributes and their configuration.
 */
public interface ProfileReadDataService {

    ProfileAttributesConfiguration getAttributesConfiguration();

    /**
     * One profile at a time, read with the given configuration.
     */
    ProfileAttributes getProfileAttributesByProfileId(ProfileId profileId, ProfileAttributesConfiguration visibleAttrConfig);

    /**
     * Batch form: each profile id is paired with the configuration to read it with, and the result
     * is an immutable map keyed by profile id.
     */
    ImmutableMap<ProfileId, ProfileAttributes> getProfileAttributesByProfileId( Map<ProfileId, ProfileAttributesConfiguration> profilesWithConfiguration);

    /**
     * Reads only the sections whose names are passed in and returns them keyed by name.
     */
    ImmutableMap<String, ProfileSection> getProfileSection(ProfileId profileId, ImmutableSet<String> sectionNames, ProfileAttributesConfiguration visibleAttrConfig);
}
