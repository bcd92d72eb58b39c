/*
 * Shows a hover overlay of labelled fields above a search badge. All instances share one static
 * popup and one close timer; each instance holds only its own field panel and the handler
 * registrations on its trigger. Resting the pointer on a trigger for the open delay shows the
 * overlay. Leaving both trigger and popup for the close delay hides it, and moving over either
 * cancels that close.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.JCPopupPanel;
import de.braretix.onx.components.presentation.client.ui.ShowPopupUtils;

import javax.annotation.Nullable;

public class SearchBadgeOverlayViewImpl extends Composite implements SearchBadgeOverlayView
{
	private static final int CLOSE_DELAY = 100;

	private static final int OPEN_DELAY = 800;

	/**
	 * Shared by every instance; the static block's handlers keep it open while the pointer moves
	 * over it and schedule the close when the pointer leaves.
	 */
	private static final JCPopupPanel CURRENT_VISIBLE_OVERLAY = new JCPopupPanel( true );

	static
	{
		CURRENT_VISIBLE_OVERLAY.addStyleName( "search-badge-overlay" );
		// These handlers read CLOSE_TIMER, declared below, only when an event fires, by which time
		// class initialization has assigned it.
		CURRENT_VISIBLE_OVERLAY.addDomHandler( new MouseMoveHandler()
		{

			@Override
			public void onMouseMove( final MouseMoveEvent event )
			{
				CLOSE_TIMER.cancel();
			}
		}, MouseMoveEvent.getType() );
		CURRENT_VISIBLE_OVERLAY.addDomHandler( new MouseOutHandler()
		{

			@Override
			public void onMouseOut( final MouseOutEvent event )
			{
				CLOSE_TIMER.schedule( CLOSE_DELAY );
			}
		}, MouseOutEvent.getType() );
	}

	private static final Timer CLOSE_TIMER = new Timer()
	{

		@Override
		public void run()
		{
			CURRENT_VISIBLE_OVERLAY.hide();
		}
	};

	private final FlowPanel _container = new FlowPanel();

	/**
	 * Set by the first add call; show does nothing until then, so a badge with no fields never
	 * opens an empty overlay.
	 */
	private boolean _containsData;

	private HandlerRegistration _onTriggeringWidgetTimerSchedulingHandler;

	private HandlerRegistration _onTriggeringWidgetTimerCancelingHandler;

	public SearchBadgeOverlayViewImpl( @Nullable final String additionalStyleName )
	{
		if ( additionalStyleName != null )
		{
			_container.addStyleName( additionalStyleName );
		}
		initWidget( _container );
	}

	@Override
	public void add( final String fieldname, final Widget value )
	{
		final Label label = new Label( fieldname );
		label.addStyleName( "title" );
		_container.add( label );
		value.addStyleName( "value" );
		_container.add( value );
		_containsData = true;
	}

	@Override
	public void add( final String fieldname, final SafeHtml value )
	{
		add( fieldname, new HTMLPanel( value ) );
	}

	@Override
	public void show( final Widget relativeTo, final Widget visibleParent )
	{
		// While any overlay is showing, another badge cannot take over the shared popup.
		if ( !CURRENT_VISIBLE_OVERLAY.isShowing() && _containsData )
		{
			ShowPopupUtils.showAndPosition( CURRENT_VISIBLE_OVERLAY, this, new PopupPanel.PositionCallback()
			{

				@Override
				public void setPosition( final int offsetWidth, final int offsetHeight )
				{
					final Widget parentToCenter;
					// Centres on the narrower widget: a 300 px parent at left 20 and a 200 px
					// overlay give (300 - 200) / 2 + 20 = 70.
					if ( relativeTo.getOffsetWidth() > visibleParent.getOffsetWidth() )
					{
						parentToCenter = visibleParent;
					}
					else
					{
						parentToCenter = relativeTo;
					}
					final int left = ( parentToCenter.getOffsetWidth() - offsetWidth ) / 2 + parentToCenter.getAbsoluteLeft();
					final int top = relativeTo.getAbsoluteTop() - offsetHeight - 5;
					// The overlay sits 5 px above the trigger, so a trigger top of 500 and a
					// height of 120 give a top of 375. A negative left, such as -30 for a 400 px
					// overlay on that parent, is clamped to 0.
					CURRENT_VISIBLE_OVERLAY.setPopupPosition( Math.max( left, 0 ), top );
					applyAutoCloseHandler( relativeTo );
				}
			} );
		}
	}

	@Override
	protected void onDetach()
	{
		// Removes this instance's trigger handlers and stops a pending close before the widget
		// leaves the page.
		cancelAutoCloseHandler();
		_onTriggeringWidgetTimerCancelingHandler = null;
		_onTriggeringWidgetTimerSchedulingHandler = null;
		super.onDetach();
	}

	private void cancelAutoCloseHandler()
	{
		CLOSE_TIMER.cancel();
		if ( _onTriggeringWidgetTimerCancelingHandler != null )
		{
			_onTriggeringWidgetTimerCancelingHandler.removeHandler();
		}
		if ( _onTriggeringWidgetTimerSchedulingHandler != null )
		{
			_onTriggeringWidgetTimerSchedulingHandler.removeHandler();
		}
	}

	private void applyAutoCloseHandler( final Widget overlayTarget )
	{
		// Old registrations are removed first, so repeated showings do not stack duplicate
		// handlers on the trigger.
		cancelAutoCloseHandler();
		_onTriggeringWidgetTimerSchedulingHandler = overlayTarget.addDomHandler( new MouseOutHandler()
		{

			@Override
			public void onMouseOut( final MouseOutEvent event )
			{
				CLOSE_TIMER.schedule( CLOSE_DELAY );
			}
		}, MouseOutEvent.getType() );
		_onTriggeringWidgetTimerCancelingHandler = overlayTarget.addDomHandler( new MouseMoveHandler()
		{

			@Override
			public void onMouseMove( final MouseMoveEvent event )
			{
				CLOSE_TIMER.cancel();
			}
		}, MouseMoveEvent.getType() );
	}

	@Override
	public void applyDelayedOpenHandler( final Widget relativeTo, final Widget visibleParent )
	{
		// Sinking these events lets addHandler receive mouseover and mouseout on the trigger.
		relativeTo.sinkEvents( Event.ONMOUSEOUT | Event.ONMOUSEOVER );
		// Each call gets its own timer. A repeated mouseover restarts the 800 ms wait, and leaving
		// or detaching the trigger cancels it so the overlay never opens late.
		final Timer openTimer = new Timer()
		{

			@Override
			public void run()
			{
				show( relativeTo, visibleParent );
			}
		};
		relativeTo.addHandler( new MouseOverHandler()
		{

			@Override
			public void onMouseOver( final MouseOverEvent event )
			{
				openTimer.schedule( OPEN_DELAY );
			}
		}, MouseOverEvent.getType() );
		relativeTo.addHandler( new MouseOutHandler()
		{

			@Override
			public void onMouseOut( final MouseOutEvent event )
			{
				openTimer.cancel();
			}
		}, MouseOutEvent.getType() );
		relativeTo.addAttachHandler( new AttachEvent.Handler()
		{

			@Override
			public void onAttachOrDetach( final AttachEvent event )
			{
				if ( !event.isAttached() )
				{
					openTimer.cancel();
				}
			}
		} );
	}
}
