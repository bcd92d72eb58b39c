/*
 * Creates one license RPC proxy per factory, sets its service URL, and runs the license check
 * asynchronously. The success callback and the failure callback each pass a model to a new
 * LicenseWarningPresenter, so a failed call still ends in a warning.
 */
package de.braretix.onx.license.presentation.client;

import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.license.presentation.client.ui.LicenseWarningView;
import de.braretix.onx.license.presentation.client.ui.LicenseWarningViewImpl;
import de.braretix.onx.license.presentation.shared.LicenseController;
import de.braretix.onx.license.presentation.shared.LicenseControllerAsync;
import de.braretix.onx.license.shared.model.LicenseClientModel;
import de.braretix.onx.license.shared.model.LicenseProblem;

public class LicenseClientFactoryImpl implements LicenseClientFactory {
    private final LicenseControllerAsync _controller = GWT.create(LicenseController.class);
    
    public LicenseClientFactoryImpl() {
        super();
        // Set in the constructor so the URL is in place before getController or checkLicense can
        // use the proxy.
        UrlUtil.setRemoteServiceUrl(_controller, "/license");
    }
    
    @Override
    public LicenseControllerAsync getController() {
        return _controller;
    }
    
    @Override
    public void checkLicense() {
        _controller.checkAndLoadLicense(new AsyncCallback<LicenseClientModel>() {
            @Override
            public void onSuccess(final LicenseClientModel license) {
                new LicenseWarningPresenter(LicenseClientFactoryImpl.this).check(license);
            }
    
            @Override
            public void onFailure(final Throwable caught) {
                // A failed call becomes a model with only COULD_NOT_LOAD_OR_VERIFY and null
                // domains, so the presenter skips the domain test and shows that single problem.
                new LicenseWarningPresenter(LicenseClientFactoryImpl.this).check(new LicenseClientModel(ImmutableSet.of(LicenseProblem.COULD_NOT_LOAD_OR_VERIFY), null));
            }
        });
    }
    
    @Override
    public LicenseWarningView getLicenseWarningView() {
        // Each call builds a new view instance; the presenter asks for one only when problems
        // exist.
        return new LicenseWarningViewImpl();
    }
}
