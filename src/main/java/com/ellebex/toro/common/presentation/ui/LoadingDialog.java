/*
 * Dialog titled with the localized loading text, with centered content and a z-index of one
 * million so it stacks above page elements with lower z-index values.
 */
package com.ellebex.toro.common.presentation.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.shared.i18n.BasicConstants;

import de.braretix.onx.common.presentation.client.ui.JCDialogBox;

public class LoadingDialog extends JCDialogBox {
	private static final BasicConstants BASIC = I18nMediator.BASIC;

	public LoadingDialog() {
		super();
		setText(BASIC.wirdGeladen());
		addContentStyle("loadingDialog");
		_contentPanel.addStyleName("center");
		getElement().getStyle().setZIndex(1000000);
	}
}
