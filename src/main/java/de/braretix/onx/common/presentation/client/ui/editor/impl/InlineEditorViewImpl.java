/*
 * Shows a block of user-generated HTML that can be switched into an inline CKEditor for editing
 * and back. The constructor binds the UiBinder template and gives the content element a unique id.
 * It also hooks a scroll listener that keeps the wait spinner inside the visible part of its
 * overlay. A presenter drives the flow: startInlineEditing loads the editor script and creates the
 * editor on the content element, getContent and checkDirty read from the editor while it exists,
 * and stopInlineEditing or a detach destroys it. Save, cancel and clicks on the empty placeholder
 * are forwarded to the presenter.
 */
package de.braretix.onx.common.presentation.client.ui.editor.impl;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.github.gwtbootstrap.client.ui.base.InlineLabel;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.gwt.ckeditor.AbstractConfigurableEditor;
import de.braretix.gwt.ckeditor.CKEditor;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.ui.InlineCheckBox;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.UserGeneratedHtml;
import de.braretix.onx.common.presentation.client.ui.editor.InlineEditorView;
import de.braretix.onx.common.presentation.client.ui.editor.JustEditorPluginHandler;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Implementation of the View interface.
 */
@ParametersAreNonnullByDefault
public class InlineEditorViewImpl extends AbstractConfigurableEditor implements InlineEditorView, AttachEvent.Handler
{
  @UiTemplate("InlineEditorViewImpl.ui.xml")
  interface InlineEditorViewImplUIBinder extends UiBinder<FlowPanel, InlineEditorViewImpl>
  {
  }

  private static final InlineEditorViewImplUIBinder UIBINDER = GWT.create(InlineEditorViewImplUIBinder.class);

  /**
   * Supplied by the constructor rather than created by the binder, so it must be assigned before
   * createAndBindUi runs.
   */
  @UiField(provided = true)
  final UserGeneratedHtml _content;
  @UiField
  FlowPanel _buttonPanel;
  @UiField
  InlineCheckBox _sendNotificationToSubscribers;
  @UiField
  FlowPanel _waitOverlay;
  @UiField
  Widget _spinner;
  /**
   * Scroll listener function returned by setUpSpinnerPositioner; it is kept so the same function
   * can be removed on detach and called directly by repositionSpinner.
   */
  JavaScriptObject _spinnerPositioner;
  @UiField
  JCButton _saveButton;

  /**
   * Null whenever no editing session is active; setContent, getContent, checkDirty and focus
   * choose their behaviour by testing this.
   */
  private CKEditor _ckEditor = null;
  private final InlineEditorView.Presenter _presenter;
  private final FlowPanel _rootPanel;
  private final JustEditorPluginHandler _pluginHandler;
  private boolean _editable = false;
  /**
   * Placeholder for an empty, editable view; created lazily on first need and reused afterwards.
   */
  private FocusPanel _emptyEditorMessage;

  public InlineEditorViewImpl(final EventManager eventManager, final JustEditorPluginHandler pluginHandler,
      final InlineEditorView.Presenter presenter, final boolean editable, final boolean notificationsOptionEnabled)
  {
    super();
    _pluginHandler = pluginHandler;
    _presenter = presenter;

    _content = new UserGeneratedHtml(eventManager);

    _rootPanel = UIBINDER.createAndBindUi(this);
    // Sets _editable, which markAsEmpty checks to decide whether the click-to-edit placeholder is
    // managed.
    setEditable(editable);

    // CKEditor.inline later locates this element by the unique id; the element stays non-editable
    // until startInlineEditing.
    _content.getElement().setId(DOM.createUniqueId());
    _content.getElement().setAttribute("contentEditable", Boolean.FALSE.toString());
    _content.addStyleName("userGeneratedHTML");
    _content.addStyleName("clearfix");

    _sendNotificationToSubscribers.setVisible(notificationsOptionEnabled);

    // receive mouse and double-click events on the html
    _content.sinkEvents(Event.MOUSEEVENTS);
    _content.sinkEvents(Event.ONDBLCLICK);
    _content.registerUserGeneratedHtmlHandler(new UserGeneratedHtml.UserGeneratedHtmlHandler() {
      @Override
      public boolean clearOnUnload()
      {
        return _presenter.clearOnUnload();
      }

      @Override
      public boolean resetOnLoad()
      {
        return _presenter.clearOnUnload();
      }

    });

    _rootPanel.addAttachHandler(this);

    // Save and cancel buttons stay hidden until the presenter calls showButtons.
    _buttonPanel.setVisible(false);

    _spinnerPositioner = setUpSpinnerPositioner(_spinner.getElement(), _waitOverlay.getElement());
  }

  /**
   * Builds a scroll handler that moves the spinner down by however far the overlay's top has
   * scrolled above the viewport, and resets it to 0px otherwise. Example: overlay top at -120 and
   * height 400 gives overlapTop 120, so the spinner top becomes 120px; a top at -500 gives 500,
   * which is not below 400, so the spinner top is 0px. The handler is registered on the first
   * element with the scaffold content-wrapper class and returned for later removal.
   */
  public static native JavaScriptObject setUpSpinnerPositioner(final Element spinner, final Element overlay) /*-{
    var scrollHandler = function () {
      var grandParentStyle = overlay.getBoundingClientRect();
      var spinnerStyle = spinner.style;
      var overlapTop = -grandParentStyle.top;
      var parentHeight = grandParentStyle.bottom - grandParentStyle.top;
      if (overlapTop > 0 && overlapTop < parentHeight) {
        spinnerStyle.top = overlapTop + "px";
      } else {
        spinnerStyle.top = "0px";
      }
    };

    // add event listeners
    var content = $wnd.window.document.getElementsByClassName("onx-lightness-scaffold__contentWrapper")[0];
    content.addEventListener("scroll", scrollHandler);

    return scrollHandler;
  }-*/;

  public native void destroySpinnerPositioner() /*-{
    var scrollHandler = this.@de.braretix.onx.common.presentation.client.ui.editor.impl.InlineEditorViewImpl::_spinnerPositioner;
    var content = $wnd.window.document.getElementsByClassName("onx-lightness-scaffold__contentWrapper")[0];
    content.removeEventListener("scroll", scrollHandler);
  }-*/;

  /**
   * Runs the stored handler once so the spinner is placed correctly as soon as it appears, without
   * waiting for a scroll.
   */
  public native void repositionSpinner() /*-{
    var scrollHandler = this.@de.braretix.onx.common.presentation.client.ui.editor.impl.InlineEditorViewImpl::_spinnerPositioner;
    scrollHandler();
  }-*/;

  @Override
  public void showButtons(final boolean show)
  {
    _buttonPanel.setVisible(show);
  }

  @Override
  public Widget asWidget()
  {
    return _rootPanel;
  }

  /**
   * While editing, the text goes into the editor; otherwise the empty-state placeholder is updated
   * first and the HTML is rendered directly.
   */
  @Override
  public void setContent(final String content)
  {
    if (_ckEditor != null)
    {
      _ckEditor.setData(content);
    }
    else
    {
      markAsEmpty(content.isEmpty());
      _content.setHTML(content);
    }
  }

  @Override
  public String getContent()
  {
    return _ckEditor != null ? _ckEditor.getData() : _content.getHTML().asString();
  }

  @Override
  public void setWaitIndicatorVisibility(final boolean visible)
  {
    _waitOverlay.setVisible(visible);
    // show a spinner.
    _spinner.setVisible(visible);

    repositionSpinner();
  }

  /**
   * If an editor already exists, the callback runs at once. Otherwise the editor script is loaded
   * asynchronously, and the callback runs only after the new instance fires instanceReady; if
   * loading fails, it never runs.
   */
  @Override
  public void startInlineEditing(final Runnable callback)
  {
    markAsEmpty(false);
    if (_ckEditor == null)
    {
      // enable editing
      CKEditor.withCkEditor(new CKEditor.CkEditorScriptLoadedCallback() {
        @Override
        public void onScriptLoaded()
        {
          _content.getElement().setAttribute("contentEditable", Boolean.TRUE.toString());
          // Checked again because several calls may be waiting on the same script load; only the
          // first one creates an editor.
          if (_ckEditor == null)
          {
            _content.switchToOriginalHTML();

            final int editorWidth = _content.getElement().getOffsetWidth();
            _ckEditor = CKEditor.inline(_content.getElement().getId(), getConfig(), editorWidth);
            _ckEditor.on("change", new CKEditor.CKEditorListener() {
              @Override
              public void handleEvent(final CKEditor editor)
              {
                if (_presenter != null)
                {
                  // checkDirty tells the presenter whether the text differs from what the editor
                  // started with.
                  _presenter.onChange(editor.checkDirty());
                }
              }
            });
            _ckEditor.on("instanceReady", new CKEditor.CKEditorListener() {
              @Override
              public void handleEvent(final CKEditor editor)
              {
                // The root panel width becomes the plugin handler's width limit for inserted
                // images.
                final int maxImageWidth = _rootPanel.getOffsetWidth();
                _pluginHandler.bindToEditor(editor, maxImageWidth);
                if (callback != null)
                {
                  callback.run();
                }
              }
            });
          }
        }

        @Override
        public void onError()
        {
          // Nothing to do. Just leave the editor unaltered.
        }
      });
    }
    else
    {
      if (callback != null)
      {
        callback.run();
      }
    }
  }

  /**
   * Restores the read-only state and discards the editor. Passing null keeps the HTML already
   * shown; any other value goes through setContent's non-editor branch, because the editor is gone
   * by then.
   */
  @Override
  public void stopInlineEditing(final String newContent)
  {
    _content.setStyleName("userGeneratedHTML", true);
    _content.getElement().setAttribute("contentEditable", Boolean.FALSE.toString());
    destroyCkeditor();

    if (newContent != null)
    {
      setContent(newContent);
    }
  }

  @Override
  public void setSaveButtonEnabled(final boolean enabled)
  {
    _saveButton.setEnabled(enabled);
  }

  @UiHandler("_saveButton")
  public void handleSaveClick(final ClickEvent event)
  {
    if (_presenter != null)
    {
      // Notification is requested only when the checkbox is both shown and ticked, so a hidden but
      // ticked box has no effect.
      _presenter.onSave(_sendNotificationToSubscribers.isVisible() && _sendNotificationToSubscribers.getValue());
    }
  }

  @UiHandler("_cancelButton")
  public void handleCancelClick(final ClickEvent event)
  {
    if (_presenter != null)
    {
      _presenter.onCancel();
    }
  }

  @Override
  public void onAttachOrDetach(final AttachEvent event)
  {
    // Cleanup happens only on detach. The editor survives when the presenter says not to clear,
    // but the scroll listener is removed on every detach.
    if (!event.isAttached())
    {
      if (_presenter.clearOnUnload())
      {
        destroyCkeditor();
      }
      destroySpinnerPositioner();
      _presenter.onUnload();
    }
  }

  /**
   * Resetting the field to null sends later calls down the non-editor paths and lets a new editor
   * be created.
   */
  private void destroyCkeditor()
  {
    if (_ckEditor != null)
    {
      _ckEditor.destroy();
      _ckEditor = null;
    }
  }

  @Override
  public void setDirty(final boolean dirty)
  {
    _content.setStyleName("tainted", dirty);
  }

  @Override
  public boolean checkDirty()
  {
    return _ckEditor != null && _ckEditor.checkDirty();
  }

  @Override
  public void setEditable(final boolean editable)
  {
    _editable = editable;
    _content.setStyleName("editable", _editable);
  }

  @Override
  public void focus()
  {
    if (_ckEditor != null)
    {
      _ckEditor.focus();
    }
  }

  /**
   * The no-content style is toggled in every case. The placeholder is handled only for editable
   * views, and inserting it at index 0 places it before the template content.
   */
  private void markAsEmpty(final boolean empty)
  {
    _content.setStyleName("no-content", empty);
    if (_editable)
    {
      if (empty)
      {
        initEmptyEditorMessage();
        _emptyEditorMessage.setVisible(true);
        _rootPanel.insert(_emptyEditorMessage, 0);
      }
      else if (_emptyEditorMessage != null)
      {
        _emptyEditorMessage.setVisible(false);
      }
    }
  }

  private void initEmptyEditorMessage()
  {
    if (_emptyEditorMessage == null)
    {
      _emptyEditorMessage = new FocusPanel();
      _emptyEditorMessage.addStyleName("click-to-edit");
      final FlowPanel content = new FlowPanel();
      content.add(new InlineLabel(I18nMediator.BASIC_CONSTANTS.clickToEdit()));
      _emptyEditorMessage.add(content);
      _emptyEditorMessage.addClickHandler(e -> _presenter.onContentClick(true));
    }
  }

}
