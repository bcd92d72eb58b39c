/*
 * Stand-in for the wingS library (org.wings): a form. Its submit button sends the values of every input
 * on the page and then tells this form's action listeners.
 */
package org.wings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SForm extends SContainer {

    private static final long serialVersionUID = 1L;

    static final String SUBMIT_PARAMETER = "wings_form";

    private final List<ActionListener> _actionListeners = new ArrayList<>();
    private String _encodingType = "application/x-www-form-urlencoded";

    public void addActionListener(final ActionListener listener) {
        _actionListeners.add(listener);
    }

    public void setEncodingType(final String encodingType) {
        _encodingType = encodingType;
    }

    private boolean isOutermost() {
        for (SContainer parent = getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof SForm) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void fireEvents(final Map<String, String[]> parameters) {
        super.fireEvents(parameters);
        final String[] submitted = parameters.get(SUBMIT_PARAMETER);
        if (submitted != null && Arrays.asList(submitted).contains(getName())) {
            final ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "submit");
            new ArrayList<>(_actionListeners).forEach(l -> l.actionPerformed(event));
        }
    }

    @Override
    public void write(final StringBuilder out) {
        final boolean outermost = isOutermost();
        if (outermost) {
            out.append("<form method=\"post\" enctype=\"").append(escape(_encodingType)).append("\">");
        }
        super.write(out);
        if (!_actionListeners.isEmpty()) {
            out.append("<button type=\"submit\" name=\"" + SUBMIT_PARAMETER + "\" value=\"").append(getName()).append("\">OK</button>");
        }
        if (outermost) {
            out.append("</form>");
        }
    }
}
