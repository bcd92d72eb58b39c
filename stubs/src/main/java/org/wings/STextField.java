/* Stand-in for the wingS library (org.wings): a one-line text input whose value comes back with the form. */
package org.wings;

import java.util.Map;

public class STextField extends SComponent {

    private static final long serialVersionUID = 1L;

    private String _text = "";

    public STextField() {
    }

    public STextField(final String text) {
        setText(text);
    }

    public void setText(final String text) {
        _text = text == null ? "" : text;
    }

    public String getText() {
        return _text;
    }

    protected String inputType() {
        return "text";
    }

    @Override
    protected void processRequest(final Map<String, String[]> parameters) {
        final String[] values = parameters.get(getName());
        if (values != null && values.length > 0) {
            _text = values[0];
        }
    }

    @Override
    public void write(final StringBuilder out) {
        out.append("<input type=\"").append(inputType()).append("\" name=\"").append(getName()).append("\" value=\"")
            .append("password".equals(inputType()) ? "" : escape(_text)).append('"').append(style()).append("/>");
    }
}
