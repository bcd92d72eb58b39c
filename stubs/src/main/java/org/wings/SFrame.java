/* Stand-in for the wingS library (org.wings): the page of one session, with its content pane. */
package org.wings;

import org.wings.session.SessionManager;

public class SFrame extends SComponent {

    private static final long serialVersionUID = 1L;

    private final SContainer _contentPane = new SPanel();
    private String _title;

    public SFrame(final String title) {
        _title = title;
    }

    public void setTitle(final String title) {
        _title = title;
    }

    public SContainer getContentPane() {
        return _contentPane;
    }

    /** Makes this frame the page of the current session. */
    public void show() {
        SessionManager.getSession().setFrame(this);
    }

    /** Takes the request's values, then fires its events. */
    public void handle(final java.util.Map<String, String[]> parameters) {
        _contentPane.processRequest(parameters);
        _contentPane.fireEvents(parameters);
    }

    @Override
    public void write(final StringBuilder out) {
        _contentPane.prepare();
        final StringBuilder body = new StringBuilder();
        _contentPane.write(body);
        out.append("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>").append(escape(_title)).append("</title></head><body>")
            .append(body).append("</body></html>");
    }
}
