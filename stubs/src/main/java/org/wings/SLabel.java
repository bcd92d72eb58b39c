/* Stand-in for the wingS library (org.wings): a text. */
package org.wings;

public class SLabel extends SComponent {

    private static final long serialVersionUID = 1L;

    private String _text;

    public SLabel() {
        this("");
    }

    public SLabel(final String text) {
        _text = text;
    }

    public void setText(final String text) {
        _text = text;
    }

    public String getText() {
        return _text;
    }

    @Override
    public void write(final StringBuilder out) {
        out.append("<span id=\"").append(getName()).append('"').append(style()).append('>').append(escape(_text)).append("</span>");
    }
}
