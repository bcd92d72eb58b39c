package com.ellebex.toro.common.presentation.ui;

import com.ellebex.toro.common.shared.model.Color;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.SimplePanel;

/**
 * All instances share one static HTML template, so every picker renders into the same element and
 * the same DOM ids.
 */
public class ColorPickerWidget extends SimplePanel {

	private static HTML _htmlTemplate = null;

	private final Color _color;

	public ColorPickerWidget(final Color color) {
		_color = color;
		initHtmlTemplate();
		clear();
		setWidget(_htmlTemplate);
		// The leading character of the style string is dropped; the remaining six hex digits are
		// handed to the page script. For "#FF8000" that is "FF8000".
		loadSV(_color.getStyleString().substring(1));
	}

	private void initHtmlTemplate() {
		// The template is built only on first use; later instances reuse it, so its markup and
		// style name are fixed by the first call.
		if (_htmlTemplate == null) {
			_htmlTemplate = new HTML("<div id=\"colorPickerPlugin\" "
					+ "onmousedown=\"HSVslide('drag','colorPickerPlugin',event)\">"
					+ "<table>"
					+ "<tr><td>"
					+ "<div id=\"colorPickerPlugCur\"></div>"
					+ "</td><td>"
					+ "<input maxlength=\"6\" id=\"colorPickerPlugHex\" "
					+ "onmousedown=\"stop=0; setTimeout('stop=1',100);\" "
					+ "onkeyup=\"HSVup(this.value)\" value=\"FFFFFF\"/>"
					+ "</td></tr>"
					+ "<tr><td colspan=\"2\">"
					+ "<div id=\"colorPickerOffset\">"
					+ "<table>"
					+ "<tr><td>"
					+ "<div id=\"colorPickerSV\""
					+ " onmousedown=\"HSVslide('colorPickerSVslide','colorPickerPlugin',event)\" "
					+ "title=\"Saturation + Value\">"
					+ "<div id=\"colorPickerSVslide\">"
					+ "</div>"
					+ "</div>"
					+ "</td><td>"
					+ "<div id=\"colorPickerH\""
					+ " onmousedown=\"HSVslide('colorPickerHslide','colorPickerPlugin',event)\" title=\"Hue\">"
					+ "<div id=\"colorPickerHslide\"><br /></div>"
					+ "<div id=\"colorPickerHmodel\"></div>"
					+ "</div>"
					+ "</td></tr>"
					+ "</table>"
					+ "</div>"
					+ "</td></tr>"
					+ "</table>"
					+ "</div>"
					+ "<div id=\"colorPickerT\"></div>");
			// The "colorPicker" style name is added once, with the template itself.
			_htmlTemplate.addStyleName("colorPicker");
		}
	}
	
	/**
	 * Depends on global functions and variables defined by the page script (cca_cancel, check,
	 * HSVslide, Cscale, restore) and on elements with the ids it looks up being present in the
	 * document.
	 */
	private native void loadSV(String hexValue) /*-{
		$wnd.cca_cancel();
	
		var color = hexValue;
		$wnd.hexv = $wnd.check(hex_check(color.substring(0,2)) + hex_check(color.substring(2,4)) + hex_check(color.substring(4,6)));
		var Ha = (parseInt(color.substring(0,2),16)/255); 
		var Hb = (parseInt(color.substring(2,4),16)/255);  
		var Hc = (parseInt(color.substring(4,6),16)/255); 
		var scaler = 0;
		if ( Ha > Hb ) { scaler = Ha; } else { scaler = Hb; };
		if ( Hc > scaler ) scaler = Hc;
		$wnd.b = scaler;
		
		$wnd.HSVslide('dragS', 'cpick', $wnd.Cscale(Ha/scaler,Hb/scaler,Hc/scaler)); 	
		$wnd.restore();
		
		l=180-220*$wnd.b;
		if(l>0) {
			o=0; var a=22; $wnd.aa=a;
			} 
		else {
			o=-l; 
			var a=22+l; $wnd.aa=a;
			l=180;
			}
		$wnd.document.getElementById('colorPickerT').style.height=$wnd.aa+'px';
		$wnd.document.getElementById('colorPickerT').style.display="";
		$wnd.document.getElementById('colorPickerT').style.top = $wnd.document.getElementById('colorPickerP').offsetTop + $wnd.document.getElementById('colorPickerPlugin').offsetHeight - l+'px';
		$wnd.document.getElementById('colorPickerT').style.left=$wnd.document.getElementById('colorPickerP').offsetLeft+'px';
		$wnd.document.getElementById('colorPickerCr').style.top = $wnd.document.getElementById('colorPickerP').offsetTop + $wnd.document.getElementById('colorPickerPlugin').offsetHeight - 200 -o + ($wnd.f-$wnd.b)*197 +'px'; 	
		$wnd.document.getElementById('colorPickerPlugHex').select();
		
	}-*/;

	public void show() {
		setVisible(true);
	}

	public void hide() {
		setVisible(false);
	}
}
