/*
 * Shows person popups in one PopupPanel shared by all instances, centred below an anchor widget.
 * openPopup returns early if this instance's popup is already showing or the anchor is detached or
 * hidden, closes a popup left open by another instance, builds a root panel with an arrow, and
 * passes it to the opened handler. When the handler calls back, the shared popup is claimed,
 * filled with the root and positioned. Claiming registers a close handler that removes itself on
 * the first close, clears the popup, resets this instance's state and forwards the event. Once the
 * anchor is detached, later callbacks return before showing anything.
 */
package de.braretix.onx.common.presentation.client.ui.personpopup;

import com.ellebex.toro.client.mediator.Callback;
import com.google.common.collect.Lists;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.NoActionCloseCallback;
import de.braretix.onx.components.presentation.client.ui.ShowPopupUtils;
import de.braretix.onx.design.client.util.CssClassUtil;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class PopupContainer {

  /**
   * Created once with auto-hide on; a single PopupPanel means at most one person popup is visible
   * at any time.
   */
  private static final PopupPanel POPUP_INSTANCE = createPopupInstance();

  private final PersonPopupManager.PopupOpenedHandler _openedHandler;
  private final Widget _relativeTo;
  /**
   * When true, an anchor with zero width and height is swapped for its parent when positioning.
   */
  private final boolean _fixEmptyRelativeTo;
  private final NoActionCloseCallback _closeCallback;
  /**
   * Set on anchor detach and never cleared in this class, so this instance will not show its popup
   * after that.
   */
  private boolean _cancelOpening = false;
  /**
   * Non-null from the claim in getPopupPanel until the close event; null means this instance does
   * not own the shared popup.
   */
  private PopupPanel _popup;
  private Panel _popupRoot;
  private final CloseHandler<PopupPanel> _closeHandler;

  public PopupContainer( final PersonPopupManager.PopupOpenedHandler openedHandler,
                         final Widget relativeTo, final boolean fixEmptyRelativeTo,
                         final CloseHandler<PopupPanel> closeHandler ) {
    _closeHandler = closeHandler;
    _openedHandler = openedHandler;
    _relativeTo = relativeTo;
    _fixEmptyRelativeTo = fixEmptyRelativeTo;
    _closeCallback = new NoActionCloseCallback() {
      @SuppressWarnings( "unqualified-field-access" )
      @Override
      public void hideWithoutAction() {
        closePopup();
      }
    };
    _relativeTo.addAttachHandler( new AttachEvent.Handler() {
      @Override
      public void onAttachOrDetach( final AttachEvent event ) {
        if ( !event.isAttached() ) {
          _cancelOpening = true;
        }
      }
    } );
  }

  @SuppressWarnings( "unqualified-field-access" )
  public void openPopup() {
    if ( alreadyShowing() || noRelativeTo() ) {
      return;
    }
    // The shared popup is showing but not claimed by this instance, so it belongs to another one;
    // hiding it fires that instance's close handler, which resets its state.
    if ( anotherShowing() ) {
      POPUP_INSTANCE.hide();
    }
    final Panel popupRoot = getPopupRoot();
    // The handler may call back later, after loading content into the root, so the detach flag is
    // checked inside the callback.
    _openedHandler.popupOpened( this, popupRoot, new Callback() {
      @Override
      public void call() {
        if ( _cancelOpening ) {
          return;
        }
        // The anchor's size is read when the callback runs, not when openPopup was called.
        Widget relative = determineRelativeToWithDimension( _relativeTo, _fixEmptyRelativeTo );
        final PopupPanel popupPanel = getPopupPanel();
        final Widget finalRelative = relative;
        ShowPopupUtils.showAndPosition( popupPanel, popupRoot, new PopupPanel.PositionCallback() {
          @Override
          public void setPosition( final int offsetWidth, final int offsetHeight ) {
            // Centres the popup under the anchor: an anchor at left 100 and width 40 with a popup
            // 200 wide gives (40 - 200) / 2 + 100 = 20, so both centres sit at 120; top is the
            // anchor's bottom edge.
            final int left = (finalRelative.getOffsetWidth() - offsetWidth) / 2 + finalRelative.getAbsoluteLeft();
            final int top = finalRelative.getAbsoluteTop() + finalRelative.getOffsetHeight();
            getPopupPanel().setPopupPosition( left, top );
          }
        } );
      }
    } );
  }

  private boolean anotherShowing() {
    return _popup == null && POPUP_INSTANCE.isShowing();
  }

  private boolean noRelativeTo() {
    return ( !_relativeTo.isAttached() || !_relativeTo.isVisible() );
  }

  private boolean alreadyShowing() {
    return _popup != null && _popup.isShowing();
  }

  public void closePopup() {
    if ( _popup != null ) {
      _popup.hide();
    }
  }

  @Nonnull
  PopupPanel getPopupPanel() {
    // The close handler is added only on the first claim; while the popup stays claimed, later
    // calls return it without adding another.
    if ( _popup == null ) {
      _popup = POPUP_INSTANCE;

      // holds the close handler's own registration so it can remove itself after the first close
      final List<HandlerRegistration> registrationContainer = Lists.newArrayListWithCapacity( 1 );

      // The list lets the anonymous handler reach its own registration, which only exists after
      // addCloseHandler returns.
      registrationContainer.add( POPUP_INSTANCE.addCloseHandler( new CloseHandler<PopupPanel>() {
        @SuppressWarnings( {
          "unqualified-field-access", "unqualified-inner-class-access",
          "synthetic-access" } )
        @Override
        public void onClose( final CloseEvent<PopupPanel> event ) {
          PopupPanel popupPanel = event.getTarget();
          // Clearing the shared popup and dropping the root means the next open, by any instance,
          // starts with empty content and builds a new root.
          popupPanel.clear();
          _popupRoot = null;
          _popup = null;
          // Removing the handler makes it one-shot; left in place it would also run when the
          // shared popup is later closed for other instances.
          registrationContainer.get( 0 ).removeHandler();
          _closeHandler.onClose( event );
        }
      } ) );
    }
    return _popup;
  }

  @Nonnull
  private static PopupPanel createPopupInstance() {
    // Auto-hide closes the popup on a click outside it, which runs the close handler registered in
    // getPopupPanel.
    final PopupPanel popup = new PopupPanel( true );
    popup.addStyleName( CssClassUtil.asWellFormedAndNamespaced( "person-popup" ) );
    popup.addStyleName( "popover" );
    popup.addStyleName( "bottom" );
    return popup;
  }

  @Nonnull
  private Panel getPopupRoot() {
    // Created lazily with the arrow as its first child; the opened handler adds content after it.
    if ( _popupRoot == null ) {
      _popupRoot = new FlowPanel();
      FlowPanel arrow = new FlowPanel();
      arrow.addStyleName( "arrow" );
      _popupRoot.add( arrow );
    }
    return _popupRoot;
  }

  @SuppressWarnings( "unqualified-field-access" )
  @Nonnull
  private static Widget determineRelativeToWithDimension( final Widget relativeTo, final boolean fixEmptyRelativeTo ) {
    if ( !fixEmptyRelativeTo ) {
      return relativeTo;
    }
    // The parent is used only when both sizes are zero; a widget with either dimension non-zero
    // stays the anchor.
    if ( ( relativeTo.getOffsetHeight() == 0 && relativeTo.getOffsetWidth() == 0 ) ) {
      return relativeTo.getParent();
    }
    else {
      return relativeTo;
    }
  }

  @Nonnull
  public Widget getRelativeTo() {
    return _relativeTo;
  }

  @Nonnull
  public NoActionCloseCallback getCloseCallback() {
    return _closeCallback;
  }
}
