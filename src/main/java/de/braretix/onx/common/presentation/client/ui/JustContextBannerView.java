/*
 * View contract for a context banner showing an image or a tenant name, with a presenter told when
 * the view attaches and detaches.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Panel;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface JustContextBannerView extends IsWidget {

	public interface Presenter {

		void onAttached();

		void onDetached();

		void show(Panel nav);

	}

	void setBanner(@Nullable String bannerImageUrl, @Nullable String tenantName);
}
