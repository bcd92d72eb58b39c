/*
 * Builds a badge for one person. The constructor passes the model and the first/last flags to the
 * base badge, then adds a small user image that links to the person's profile, then adds the
 * detail rows. The details start with the type-and-name part inherited from the base class. Each
 * visible profile field follows, translated, as a captioned row whose non-blank values are stacked
 * as labels in one panel.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.common.presentation.ui.PersonUtil;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.components.presentation.client.ui.AnchorPanel;
import de.braretix.onx.container.presentation.client.ui.ReactProfileComponent;
import de.braretix.onx.person.presentation.client.ProfileFieldNameTranslator;
import de.braretix.onx.person.shared.model.PersonBadgeModel;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class PersonBadgeWidget<T extends PersonBadgeModel> extends BadgeWidget<T> {

    /**
     * The picture is added before the details, and both read the model through the inherited
     * _badge field.
     */
    public PersonBadgeWidget(final T person, final boolean first, final boolean last) {
        super(person, first, last);

        addPicture();
        addDetails();
    }

    private void addDetails() {
        addTypeAndName();
        addVisibleProfileFields(_badge.getVisibleFields(), ":");
    }

    @SuppressWarnings("boxing")
    @Override
    protected final String getNameByType(final Type type) {
        return BASIC_CONSTANTS.profile();
    }

    @Override
    protected final Widget getLinkOrLabelWidget() {
        // Casts the badge model to PersonTeaserModel, so the runtime model must also be a teaser
        // model or this throws ClassCastException.
        return PersonUtil.profileLink((PersonTeaserModel) _badge, ClientFactoryImpl.INSTANCE, PersonUtil.PopupOption.WITH_POPUP);
    }

    @SuppressWarnings("boxing")
    protected final void addPicture() {
        final AnchorPanel ap = new AnchorPanel();
        final Image icon = new Image(ImageUrlUtil.getFullSmallUserImageUrl(_badge.getLogo()));
        icon.addStyleName("userimage");
        ap.add(icon);
        // The anchor's target is the profile history token built from the person's id, so a click
        // on the image navigates inside the app.
        ap.setTargetHistoryToken(ReactProfileComponent.token(_badge.getId()));
        setImage(ap);
    }

    protected final void addVisibleProfileFields(@Nullable final List<BadgeField> visibleFields, @Nonnull final String separator) {

        // A null or empty list adds no rows at all.
        if (CollectionUtil.isEmpty(visibleFields)) {
            return;
        }
        for (BadgeField field : visibleFields) {
            final BadgeField translatedField = ProfileFieldNameTranslator.INSTANCE.translate(field);
            final FlowPanel contentPanel = new FlowPanel();
            for (final String content : translatedField.getContentList()) {
                if (!StringUtil.isBlank(content)) {
                    contentPanel.add(new Label(content));
                }
            }
            // Fields whose contents are all blank add no row. For example, contents [" ",
            // "Berlin"] give one label "Berlin", while [" ", ""] give no row.
            if (contentPanel.getWidgetCount() > 0) {
                // The caption is the translated field name with the separator appended, so "Phone"
                // and ":" give "Phone:".
                addDetailsRow(translatedField.getName() + separator, contentPanel);
            }
        }
    }

}
