/*
 * Renders license problems as a banner built from a UiBinder template. The banner is inserted as
 * the first widget of the root panel and holds one inline label per problem, with the text looked
 * up through a visitor.
 */
package de.braretix.onx.license.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.common.collect.Ordering;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.license.shared.model.LicenseProblem;

import java.util.Set;

public class LicenseWarningViewImpl implements LicenseWarningView {
    private static final LicenseWarningViewUIBinder UI_BINDER = GWT.create(LicenseWarningViewUIBinder.class);
    
    @UiField
    Panel _problems;

    @Override
    public void show(final Set<LicenseProblem> problems) {
        // _problems can be filled only after createAndBindUi, because that call assigns the
        // @UiField from the template.
        final Widget warning = UI_BINDER.createAndBindUi(this);
        // Index 0 places the warning above all existing root content; each show call binds and
        // inserts a new banner.
        RootPanel.get().insert(warning, 0);
        RootPanel.get().addStyleName("license-warning-visible");
        
        // Problems are sorted by the enum's natural order, which is declaration order, so labels
        // appear in a fixed order whatever the set's iteration order.
        for (final LicenseProblem p : Ordering.natural().immutableSortedCopy(problems)) {
            _problems.add(new InlineLabel(p.accept(MessageForProblem.INSTANCE)));
        }
    }
    
    @UiTemplate("templates/LicenseWarningView.ui.xml")
    interface LicenseWarningViewUIBinder extends UiBinder<HTMLPanel, LicenseWarningViewImpl> {
        // NOP
    }
    
    /**
     * Maps each problem kind to its localized message. One stateless enum instance is shared, and
     * no visit method uses its argument.
     */
    private static enum MessageForProblem implements LicenseProblem.Visitor<String> {
        INSTANCE;
        
        @Override
        public String visitCouldNotLoadOrVertify(final LicenseProblem licenseProblem) {
            return I18nMediator.LICENSE.couldNotLoadOrVerify();
        }

        @Override
        public String visitExpired(final LicenseProblem licenseProblem) {
            return I18nMediator.LICENSE.expired();
        }

        @Override
        public String visitNoDomainMatch(final LicenseProblem licenseProblem) {
            return I18nMediator.LICENSE.noDomainMatch();
        }

        @Override
        public String visitTooManyUsers(final LicenseProblem licenseProblem) {
            return I18nMediator.LICENSE.tooManyUsers();
        }
    }
}
