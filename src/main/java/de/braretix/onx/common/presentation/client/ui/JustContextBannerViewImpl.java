/*
 * Banner linking to the home screen that shows an image when the URL has text, otherwise the
 * tenant name, otherwise nothing. Attach and detach are reported to the presenter.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.github.gwtbootstrap.client.ui.NavWidget;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class JustContextBannerViewImpl extends Composite implements JustContextBannerView {

	private static final String HOMESCREEN_TOKEN = "/homescreen";

	private final Presenter _presenter;
	private final NavWidget _banner;
	private final Panel _main;

	public JustContextBannerViewImpl(final Presenter presenter) {
		_presenter = presenter;

		_main = new FlowPanel();
		_banner = new NavWidget();
		_banner.addStyleName("brand-image");
		// Clicking the banner navigates to this history token.
		_banner.setTargetHistoryToken(HOMESCREEN_TOKEN);   			
		
		_main.addStyleName("just-context-banner");		

		_main.add(_banner);
		initWidget(_main);
	}

	@Override
	protected void onLoad() {
		_presenter.onAttached();
		super.onLoad();
	}

	@Override
	protected void onUnload() {
		_presenter.onDetached();
		super.onUnload();
	}

	@Override
	public void setBanner(final String bannerImageUrl, final String tenantName) {
		// Clearing first means each call leaves exactly one child, or none.
		_banner.clear();
		boolean hasImage = ClientStringUtil.hasText(bannerImageUrl);
		if (hasImage) {
			_banner.add(new Image(bannerImageUrl));
			_banner.setVisible(true);
		} else if (tenantName != null) {
			_banner.add(new Label(tenantName));
			_banner.setVisible(true);
		} else {
			// With neither value, the banner is hidden rather than left as an empty link.
			_banner.setVisible(false);
		}

	}

}
