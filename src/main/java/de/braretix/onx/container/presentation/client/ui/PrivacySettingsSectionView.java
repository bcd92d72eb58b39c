/*
 * Describes a view that receives role sets for each privacy rule (visibility, joining, join
 * requests and inviting) and shows each as a row; visibility rows also take a public, closed or
 * no-icon marker.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface PrivacySettingsSectionView extends IsWidget {
    void addVisibilityRowData(final ImmutableSet<String> roles, PublicWorkstreamIconType iconType);

    void addJoiningRowData(final ImmutableSet<String> roles);

    void addJoinRequestRowData(final ImmutableSet<String> roles);

    void addInvitingRowData(final ImmutableSet<String> roles);

    enum PublicWorkstreamIconType {PUBLIC, CLOSED, NONE}
}
