/*
 * Shows a dialog where the user sets an image's displayed width and height, spacing, border,
 * alignment and alt text, and hands the results back as strings through ImageEditCallback. The
 * constructor fills the fields from the incoming string values, then loads the image a second time
 * in a measuring panel. Once that image loads, gotImageSize records the natural size, scales a
 * preview to fit 150x150, and from then on the aspect-ratio coupling and the original-size and
 * fit-width actions work. Save validates every numeric field before calling the callback and
 * hiding, while Close hides and then reports cancellation.
 */
package de.braretix.onx.album.presentation.client.ui;

import com.ellebex.toro.client.Toro;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.ui.NoHistoryHyperlink;
import com.ellebex.toro.common.shared.i18n.AlbumConstants;
import com.ellebex.toro.common.shared.model.ValidationException;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.event.dom.client.LoadHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.TextBox;

import de.braretix.onx.common.presentation.client.ui.IntegerTextBox;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.JCDialogBox;
import de.braretix.onx.common.presentation.client.ui.ValidatorPanel;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.util.StringUtil;

import javax.annotation.Nonnull;

/**
 * A popup to edit the size, spacing, border, alignment and alt text of an image.
 */
public class ImageEditPopup extends JCDialogBox {

  private static final AlbumConstants ALBUM = I18nMediator.ALBUM;
  private static final BasicConstants BASIC = I18nMediator.BASIC_CONSTANTS;

  /**
   * Bounding box for the preview; gotImageSize scales the natural size to fit inside it while
   * keeping the ratio.
   */
  private static final int DISPLAY_WIDTH = 150;
  private static final int DISPLAY_HEIGHT = 150;

  private static final ImageEditPopupUIBinder UI_BINDER = GWT.create(ImageEditPopupUIBinder.class);

  // UI ELEMENTS
  @UiField Image _image;
  @UiField RadioButton _radioAutomaticSize;
  @UiField RadioButton _radioManualSize;
  @UiField IconAnchor _fitWidthImage;
  @UiField IconAnchor _orgSizeImage;
  @UiField IconAnchor _lockAspectImage;

  @UiField IntegerTextBox _width;
  @UiField IntegerTextBox _height;
  @UiField IntegerTextBox _hspace;
  @UiField IntegerTextBox _vspace;
  @UiField IntegerTextBox _border;

  @UiField TextBox _alt;
  @UiField ListBox _align;

  @UiField
  Panel _additionalSettingsPanel;
  @UiField
  Panel _manualSizePanel;

  @UiField
  NoHistoryHyperlink _additionalSettingsLabel;


  private final JCButton _close = new JCButton(BASIC.close());
  private final JCButton _save = new JCButton(BASIC.save());

  // attributes
  private final String _url;
  private final int _editorWidth;
  /**
   * Natural pixel size of the image, filled by gotImageSize once the measuring image loads; read
   * only while _orgSizeKnown is true.
   */
  private int _orgWidth;
  private int _orgHeight;
  private boolean _orgSizeKnown = false;

  /**
   * Size passed into the constructor; if either value fails to parse, _currentSizeKnown stays
   * false and the fields are later filled with the natural size instead.
   */
  private int _currentWidth;
  private int _currentHeight;
  private boolean _currentSizeKnown;

  private final ImageEditCallback _imageEditCallback;

  /**
   * When true, editing width or height recomputes the other from the natural ratio; flipped by the
   * lock icon.
   */
  private boolean _lockAspect = true;
  /**
   * Reported to the callback as the text "true" or "false"; driven by the two size radio buttons.
   */
  private boolean _autoSize = true;

  /**
   * Collects the five numeric fields registered in initValidation so save can check them together.
   */
  private final ValidatorPanel.ValidatorPanelUtils _validatorPanelUtils = new ValidatorPanel.ValidatorPanelUtils();

  @UiTemplate("templates/ImageEditPopup.ui.xml")
  interface ImageEditPopupUIBinder extends UiBinder<HTMLPanel, ImageEditPopup> {
  }

  public interface ImageEditCallback {
    /**
     * Numbers arrive as the String.valueOf text of each field's Integer, and autoSize as "true" or
     * "false".
     */
    void imageEditCallback(String width, String height, String hspace, String vspace, String border, String align, String alt, String autoSize);

    void cancelCallback();
  }

  public ImageEditPopup(final int editorWidth, final String url, final String width, final String height, final String hspace, final String vspace,
                        final String border, final String align, final String alt, @Nonnull final ImageEditCallback imageEditCallback) {
    super(false, true, ALBUM.imageSettings());
    _editorWidth = editorWidth;
    _url = url;
    _imageEditCallback = imageEditCallback;

    // Binding must happen first, because every @UiField used below is null until createAndBindUi
    // runs.
    setContent(UI_BINDER.createAndBindUi(this));
    setUpAlignList();
    // Spacing and border are parsed with 0 given as the default.
    _hspace.setIntValue(StringUtil.parsePixels(hspace, 0));
    _vspace.setIntValue(StringUtil.parsePixels(vspace, 0));
    _border.setIntValue(StringUtil.parsePixels(border, 0));
    setAlign(align);
    _alt.setText((alt == null) ? "" : alt);

    // Both height and width must parse for the size to count as known; a NumberFormatException
    // from either leaves the size fields empty until the natural size arrives.
    try {
      _currentHeight = StringUtil.parsePixels(height);
      _currentWidth = StringUtil.parsePixels(width);
      _currentSizeKnown = true;
    } catch (final NumberFormatException e) {
      _currentSizeKnown = false;
    }
    if (_currentSizeKnown) {
      _width.setText(_currentWidth + "");
      _height.setText(_currentHeight + "");
    }

    // A separate image, not the resized preview, reads the natural dimensions; it is attached to
    // the shared measuring panel so the browser loads it, and it removes itself after reporting.
    final Image measureSizeImage = new Image();
    measureSizeImage.setStyleName("measureSizeImage");
    measureSizeImage.addLoadHandler(new LoadHandler() {

      @Override
      public void onLoad(final LoadEvent event) {
        gotImageSize(measureSizeImage.getWidth(), measureSizeImage.getHeight());
        measureSizeImage.removeFromParent();
      }
    });
    // The load handler is registered before the URL is set, so the load event cannot fire before
    // it is listening.
    measureSizeImage.setUrl(_url);
    Toro.MEASURE_IMAGE_SIZE_PANEL.add(measureSizeImage);

    addHandlers();

    addButton(_save);
    addButton(_close);

    initValidation();

  }

  private void addHandlers() {
    _width.addChangeHandler(new ChangeHandler() {

      @Override
      public void onChange(final ChangeEvent event) {
        // Input that yields no Integer is left alone; otherwise the field is rewritten with the
        // parsed value. With the lock on, height follows by integer division: width 300 on an
        // 800x600 image gives 300*600/800 = 225.
        final Integer widthValue = _width.getIntegerValue();
        if (widthValue != null) {
          final int intWidth = widthValue;
          _width.setIntValue(intWidth);
          if (_lockAspect && _orgSizeKnown) {
            final int height = intWidth * _orgHeight / _orgWidth;
            _height.setIntValue(height);
          }
        }
      }
    });

    _height.addChangeHandler(new ChangeHandler() {

      @Override
      public void onChange(final ChangeEvent event) {
        final Integer heightValue = _height.getIntegerValue();
        if (heightValue != null) {
          final int intHeight = heightValue;
          _height.setIntValue(intHeight);
          if (_lockAspect && _orgSizeKnown) {
            // Mirror of the width handler: on an 800x600 image, height 150 gives width 150*800/600
            // = 200.
            final int width = intHeight * _orgWidth / _orgHeight;
            _width.setIntValue(width);
          }
        }
      }
    });

    _save.addClickHandler(new ClickHandler() {

      @Override
      public void onClick(final ClickEvent event) {
        // Old error markers are cleared first; if any field fails, validate throws
        // ValidationException, skipping the callback and hide so the dialog stays open.
        _validatorPanelUtils.clearError();
        try {
          _validatorPanelUtils.validate();
          _imageEditCallback.imageEditCallback(String.valueOf(_width.getIntegerValue()) , String.valueOf(_height.getIntegerValue()),
                                               String.valueOf(_hspace.getIntegerValue()), String.valueOf(_vspace.getIntegerValue()),
                                               String.valueOf(_border.getIntegerValue()), getAlign(), _alt.getText(),
                                               String.valueOf(_autoSize));
          hide();
        } catch (final ValidationException e) {
          // Validation exception is handled in validating panel
        }
      }
    });
    _close.addClickHandler(new ClickHandler() {

      @Override
      public void onClick(final ClickEvent event) {
        hide();
        _imageEditCallback.cancelCallback();
      }
    });
  }

  private void initValidation() {
    // Width and height must be at least 1 pixel, while spacing and border may be 0; all five
    // fields are mandatory.
    _width.setMandatory(true);
    _width.setMinValue(1);
    _width.setMaxValue(Integer.MAX_VALUE);
    _width.setFieldName(ALBUM.width());
    _validatorPanelUtils.addWrappedValidatable(_width);
    _height.setMandatory(true);
    _height.setMinValue(1);
    _height.setMaxValue(Integer.MAX_VALUE);
    _height.setFieldName(ALBUM.height());
    _validatorPanelUtils.addWrappedValidatable(_height);

    _hspace.setMandatory(true);
    _hspace.setMinValue(0);
    _hspace.setMaxValue(Integer.MAX_VALUE);
    _hspace.setFieldName(ALBUM.horizontalSpace());
    _validatorPanelUtils.addWrappedValidatable(_hspace);

    _vspace.setMandatory(true);
    _vspace.setMinValue(0);
    _vspace.setMaxValue(Integer.MAX_VALUE);
    _vspace.setFieldName(ALBUM.horizontalSpace());
    _validatorPanelUtils.addWrappedValidatable(_vspace);

    _border.setMandatory(true);
    _border.setMinValue(0);
    _border.setMaxValue(Integer.MAX_VALUE);
    _border.setFieldName(ALBUM.horizontalSpace());
    _validatorPanelUtils.addWrappedValidatable(_border);
  }

  private void setUpAlignList() {
    // Item values are the align strings returned by getAlign; the first item, with an empty value,
    // is what setAlign picks for unmatched input.
    _align.addItem(ALBUM.alignTopBottom(), "");
    _align.addItem(ALBUM.alignLeft(), "left");
    _align.addItem(ALBUM.alignRight(), "right");
  }

  /**
   * Selects the item whose value equals align exactly; a null or unknown align matches nothing and
   * falls back to index 0.
   */
  private void setAlign(final String align) {
    for (int i = 0; i < _align.getItemCount(); i++) {
      if (_align.getValue(i).equals(align)) {
        _align.setSelectedIndex(i);
        return;
      }
    }
    _align.setSelectedIndex(0);
  }

  private void setAutoSize(final boolean autoSize) {
    // The manual size fields are visible only while automatic sizing is off.
    _manualSizePanel.setVisible(!autoSize);
    _autoSize = autoSize;
  }

  private String getAlign() {
    // Returns the item's value, not its display text.
    return _align.getValue(_align.getSelectedIndex());
  }

  private void gotImageSize(final int width, final int height) {
    _orgWidth = width;
    _orgHeight = height;
    _orgSizeKnown = true;
    // The tighter of the two ratios keeps the preview within 150x150. A 600x300 image gives scaleX
    // 0.25 and scaleY 0.5, so 0.25 and a 150x75 preview. Smaller images are scaled up, so 100x50
    // also becomes 150x75.
    final float scaleX = DISPLAY_WIDTH / (float) width;
    final float scaleY = DISPLAY_HEIGHT / (float) height;
    final float scale = Math.min(scaleX, scaleY);
    _image.setWidth(scale * width + "px");
    _image.setHeight(scale * height + "px");
    // The preview URL is set only after its size is applied, so it first appears at the fitted
    // size.
    _image.setUrl(_url);

    // The natural size fills the fields only when the constructor could not parse a given size.
    if (!_currentSizeKnown) {
      _width.setIntValue(_orgWidth);
      _height.setIntValue(_orgHeight);
    }
  }

  @UiHandler("_radioAutomaticSize")
  void onSetAutomaticSize(final ValueChangeEvent<Boolean> e) {
    // Each radio reacts to its own value change, so selecting manual (true) sets autoSize to false
    // through onSetManualSize.
    setAutoSize(e.getValue());
  }

  @UiHandler("_radioManualSize")
  void onSetManualSize(final ValueChangeEvent<Boolean> e) {
    setAutoSize(!e.getValue());
  }

  @UiHandler("_fitWidthImage")
  void onFitWidth(final ClickEvent e) {
    // Does nothing before the natural size is known. Width becomes the editor width, and with the
    // lock on height scales to match: editor width 600 on a 1200x800 image gives 600*800/1200 =
    // 400.
    if (_orgSizeKnown) {
      _width.setIntValue(_editorWidth);
      if (_lockAspect) {
        _height.setIntValue(_editorWidth * _orgHeight / _orgWidth);
      }
    }
  }

  @UiHandler("_orgSizeImage")
  void onOrgSize(final ClickEvent e) {
    // Restores the natural size regardless of the lock.
    if (_orgSizeKnown) {
      _width.setIntValue(_orgWidth);
      _height.setIntValue(_orgHeight);
    }
  }

  @UiHandler("_lockAspectImage")
  void onToggleLockAspect(final ClickEvent e) {
    // The icon and tooltip follow the new lock state.
    _lockAspect = !_lockAspect;
    if (_lockAspect) {
      _lockAspectImage.setIcon(IconType.LOCK);
      _lockAspectImage.setTitle(ALBUM.lockAspectRatio());
    } else {
      _lockAspectImage.setIcon(IconType.UNLOCK);
      _lockAspectImage.setTitle(ALBUM.unlockAspectRatio());
    }
  }

  @UiHandler("_additionalSettingsLabel")
  void onToggleAdittionalSettings(final ClickEvent e) {
    _additionalSettingsPanel.setVisible(!_additionalSettingsPanel.isVisible());
    // The label is chosen after the visibility flip, so it names the action the next click will
    // perform.
    _additionalSettingsLabel.setText(_additionalSettingsPanel.isVisible() ? ALBUM.hideAdditionalSettings() : ALBUM.showAdditionalSettings());
  }

}
