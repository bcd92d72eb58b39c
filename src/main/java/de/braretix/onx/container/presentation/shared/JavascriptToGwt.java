/*
 * Bridges page JavaScript to GWT client code. init publishes a window object whose functions
 * forward page title changes; the other public static methods turn strings from callers into typed
 * ids, history tokens or events and pass them to the client factory, login manager or GWT History.
 * Rendered comment widgets are tracked in a static list whose indexes act as removal handles.
 */
package de.braretix.onx.container.presentation.shared;

import com.ellebex.toro.account.presentation.ui.LoginManagerImpl;
import com.ellebex.toro.util.client.LoggingUtil;
import com.google.common.base.Strings;
import com.google.gwt.dom.client.Element;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONBoolean;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Panel;

import de.braretix.onx.comments.presentation.client.ui.CommentListWidget;
import de.braretix.onx.comments.shared.model.HasComments;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.container.presentation.client.MyEntitySubscriptionsChangedEvent;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Provides methods for Gwt-Methods that are called from JavaScript Code.
 */
@ParametersAreNonnullByDefault
public class JavascriptToGwt
{
	/**
	 * Indexes here are the handles returned by renderComments, so removal only nulls a slot and
	 * the list never shrinks.
	 */
	private static final List<Panel> WIDGETS = new ArrayList<>();

	/**
	 * Keeps element positions; a null array yields an empty one, and objects or nested arrays
	 * throw IllegalArgumentException.
	 */
	@Nonnull
	private static Object[] convertParamsFromJSONArray( @Nullable final JSONArray array )
	{
		if( array == null )
		{
			return new Object[ 0 ];
		}

		final Object[] ret = new Object[ array.size() ];
		for( int i = 0; i < array.size(); i++ )
		{
			final JSONValue value = array.get( i );
			final JSONString string = value.isString();
			if( string != null )
			{
				ret[ i ] = string.stringValue();
				continue;
			}

			final JSONNumber number = value.isNumber();
			if( number != null )
			{
				// Truncates toward zero: 2.7 becomes 2L, -2.7 becomes -2L.
				ret[ i ] = Double.valueOf( number.doubleValue() ).longValue();
				continue;
			}

			final JSONBoolean bool = value.isBoolean();
			if( bool != null )
			{
				ret[ i ] = bool.booleanValue();
				continue;
			}

			if( value.isNull() != null )
			{
				ret[ i ] = null;
				continue;
			}

			throw new IllegalArgumentException( "'" + value.toString() + "' at postion " + i + " is not a String, Long, Boolean or null!" );
		}
		return ret;
	}

	/**
	 * Logs and returns null for an unknown token name. A null or empty parameter string means no
	 * parameters. Valid JSON that is not an array also gives no parameters, since isArray then
	 * returns null, while malformed JSON makes parseStrict throw.
	 */
	@CheckForNull
	public static String getHistoryToken( final String token, @Nullable final String paramsJsonArray )
	{
		final HistoryToken hToken = HistoryToken.fromString( token );
		if( hToken == null )
		{
			LoggingUtil.error( JavascriptToGwt.class, "No HistoryToken '" + token + "' exists." );
			return null;
		}
		final Object[] params = convertParamsFromJSONArray(
				Strings.isNullOrEmpty( paramsJsonArray ) ? null : JSONParser.parseStrict( paramsJsonArray ).isArray() );
		return ClientFactoryImpl.INSTANCE.historyManager().createHistoryItem( hToken, params );

	}

	/**
	 * With replace set, the current history entry is swapped instead of a new one being pushed; an
	 * unknown token changes nothing.
	 */
	public static void gotoHistoryToken( final String token, @Nullable final String paramsJsonArray, final boolean replace )
	{
		final String hToken = getHistoryToken( token, paramsJsonArray );
		if( hToken == null )
		{
			return;
		}
		if( replace )
		{
			History.replaceItem( hToken );
		}
		else
		{
			History.newItem( hToken );
		}
	}

	/**
	 * Gives the id as a decimal string, 42 as "42", or null when no person is known.
	 */
	@CheckForNull
	public static String getCurrentPersonId()
	{
		final PersonId personId = LoginManagerImpl.getInstance().getPersonId();
		return personId != null ? Long.toString( personId.getId() ) : null;
	}

	public static void setPageTitle( final String pageTitle )
	{
		ClientFactoryImpl.INSTANCE.pageTitleService().setPageTitle( pageTitle );
	}

	public static void setTemporaryPageTitle( final String pageTitle )
	{
		ClientFactoryImpl.INSTANCE.pageTitleService().setTemporaryTitle( pageTitle );
	}

	public static void resetPageTitle()
	{
		ClientFactoryImpl.INSTANCE.pageTitleService().resetTitle();
	}

	/**
	 * window.gwtToJavascript exists only after this runs, and it exposes just the three page title
	 * methods.
	 */
	public static native void init()
	/*-{
		$wnd.gwtToJavascript = {
			setPageTitle : function( title )
			{
				@de.braretix.onx.container.presentation.shared.JavascriptToGwt::setPageTitle(Ljava/lang/String;)(title);
			},
			setTemporaryPageTitle : function( title )
			{
				@de.braretix.onx.container.presentation.shared.JavascriptToGwt::setTemporaryPageTitle(Ljava/lang/String;)(title);
			},
			resetPageTitle : function()
			{
				@de.braretix.onx.container.presentation.shared.JavascriptToGwt::resetPageTitle()();
			}
		};
	}-*/;

	/**
	 * Mounts a comment list for the parsed item id into an existing, attached page element and
	 * returns the handle for removeCommentsWidget; an unparseable id throws before anything is
	 * built.
	 */
	public static int renderComments( final String parent, final Element container )
	{
		final ItemId parentId = ItemId.parse( parent );

		if( parentId == null )
		{
			throw new IllegalArgumentException( "Parent Id is not an ItemId: " + parent );
		}

		final CommentListWidget commentListWidget = new CommentListWidget( 10, false, ClientFactoryImpl.INSTANCE );

		// The parent always permits commenting.
		commentListWidget.fillGUI( new HasComments()
		{
			@Override
			public boolean mayComment()
			{
				return true;
			}

			@Override
			public ItemId getCommentParentId()
			{
				return parentId;
			}
		} );

		final HTMLPanel wrapper = HTMLPanel.wrap( container );
		wrapper.add( commentListWidget );
		WIDGETS.add( wrapper );

		return WIDGETS.indexOf( wrapper );
	}

	/**
	 * Removing leaves an empty slot at idx, so handles returned for other widgets keep pointing at
	 * the same panel. An idx outside the list throws IndexOutOfBoundsException.
	 */
	public static void removeCommentsWidget( final int idx )
	{
		// A handle can be removed only once; a second call gets null from the slot and fails on
		// clear.
		final Panel widget = WIDGETS.set( idx, null );
		widget.clear();
		widget.removeFromParent();
	}

	/**
	 * A name that matches no EntityType constant makes valueOf throw IllegalArgumentException;
	 * null reaches the event as a null type.
	 */
	public static void notifyEntitySubscriptionChange( @Nullable final String entityTypeName )
	{
		final EntityType entityType = entityTypeName != null ? EntityType.valueOf( entityTypeName ) : null;
		ClientFactoryImpl.INSTANCE.eventManager().handleEvent( new MyEntitySubscriptionsChangedEvent( entityType ) );
	}
}
