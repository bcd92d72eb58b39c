/*
 * Implements the person popup view as a Composite whose widgets come from a UiBinder template.
 * Name and image are rendered through PersonUtil from the teaser model. Each dynamic attribute
 * becomes two widgets in the attribute panel: a label holding the translated name and an HTML
 * panel holding the escaped content with URLs turned into links. The actions panel is handed out
 * raw, then either made visible or detached from the widget tree.
 */
package de.braretix.onx.common.presentation.client.ui.personpopup;

import com.ellebex.toro.client.Toro;
import com.ellebex.toro.common.presentation.ui.PersonUtil;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.util.UrlDetector;
import de.braretix.onx.components.presentation.client.ui.AnchorPanel;
import de.braretix.onx.design.client.util.CssClassUtil;
import de.braretix.onx.person.presentation.client.ProfileFieldNameTranslator;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PersonPopupViewImpl extends Composite implements PersonPopupView {

  /**
   * Generated once via GWT.create and shared by every instance; each constructor call binds a
   * fresh widget tree from the template.
   */
  private static final PersonPopupViewUIBinder UI_BINDER = GWT.create( PersonPopupViewUIBinder.class );

  /**
   * Filled by createAndBindUi, so these field names have to match the ui:field names in the
   * template.
   */
  @UiField
  AnchorPanel _imagePanel;

  @UiField
  SimplePanel _title;

  @UiField
  FlowPanel _dynamicAttributes;

  @UiField
  FlowPanel _actions;

  @SuppressWarnings( "unqualified-field-access" )
  public PersonPopupViewImpl() {
    initWidget( UI_BINDER.createAndBindUi( this ) );
  }

  @SuppressWarnings( "unqualified-field-access" )
  @Override
  public void setName( final PersonTeaserModel personTeaserModel ) {
    // setWidget replaces any earlier title, so calling this again does not add a second link.
    _title.setWidget( PersonUtil.profileLink( personTeaserModel, ClientFactoryImpl.INSTANCE, PersonUtil.PopupOption.WITHOUT_POPUP ) );
  }

  @SuppressWarnings( "unqualified-field-access" )
  @Override
  public void setImage( final PersonTeaserModel person ) {
    PersonUtil.addImage( _imagePanel, person, ImageSize.SMALL );
  }

  @Override
  public void addDynamicAttribute( final BadgeField attribute ) {
    // The name is translated before display; label and value go into the same panel one after the
    // other, so each attribute adds two children in order.
    final BadgeField translatedAttribute = ProfileFieldNameTranslator.INSTANCE.translate( attribute );
    final Label title = new Label( translatedAttribute.getName() );
    title.setStyleName( CssClassUtil.asWellFormedAndNamespaced( "label" ) );
    _dynamicAttributes.add( title );

    final HTMLPanel value = addLinking( translatedAttribute );
    value.addStyleName( CssClassUtil.asWellFormedAndNamespaced( "value" ) );
    _dynamicAttributes.add( value );
  }

  @Nonnull
  private HTMLPanel addLinking( final BadgeField attribute ) {
    // Content is HTML-escaped before the anchors are added, so the inserted anchor tags stay
    // markup while anything in the content itself is rendered as text; links open in a new window
    // only when their domain differs from the current one.
    return new HTMLPanel(
      UrlDetector.addAnchorTags( SafeHtmlUtils.htmlEscape( attribute.getContent() ), null, UrlDetector.LinkToNewWindow.ONLY_ON_FOREIGN_DOMAIN,
        Toro.getCurrentDomain(), null, false ) );
  }

  @Override
  public HasWidgets getActionsPanel() {
    return _actions;
  }

  @Override
  public void removeActionsPanel() {
    // This takes the panel out of the widget tree instead of hiding it; showActionsPanel only
    // changes visibility and does not add it back.
    _actions.removeFromParent();
  }

  @Override
  public void showActionsPanel() {
    _actions.setVisible( true );
  }

  @UiTemplate( "templates/PersonPopupViewImpl.ui.xml" )
  interface PersonPopupViewUIBinder extends UiBinder<Widget, PersonPopupViewImpl> {
  }
}
