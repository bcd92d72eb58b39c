/* Stand-in for the wingS library (org.wings): the state of one user's back-office session. */
package org.wings.session;

import java.io.Serializable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.wings.SFrame;

public class Session implements Serializable {

    private static final long serialVersionUID = 1L;

    private final transient ServletContext _servletContext;
    private transient HttpServletRequest _servletRequest;
    private SFrame _frame;
    private int _lastId;

    Session(final ServletContext servletContext) {
        _servletContext = servletContext;
    }

    public ServletContext getServletContext() {
        return _servletContext;
    }

    public HttpServletRequest getServletRequest() {
        return _servletRequest;
    }

    void setServletRequest(final HttpServletRequest servletRequest) {
        _servletRequest = servletRequest;
    }

    public SFrame getFrame() {
        return _frame;
    }

    public void setFrame(final SFrame frame) {
        _frame = frame;
    }

    /** A name for a new component, unique in this session. */
    public String nextId() {
        return "c" + ++_lastId;
    }
}
