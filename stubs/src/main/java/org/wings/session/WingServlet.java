/*
 * Stand-in for the wingS library (org.wings): the servlet. Each HTTP session gets one wingS session, in
 * which the class named by the init parameter "wings.mainclass" is created once; it builds its frame and
 * shows it. Each request then hands its parameters to the frame's components and writes the frame as HTML.
 */
package org.wings.session;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@MultipartConfig // the back office's forms are multipart/form-data; their fields then come as request parameters
public class WingServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;
    private static final String SESSION_ATTRIBUTE = Session.class.getName();

    @Override
    protected void service(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
        Session session = (Session) request.getSession().getAttribute(SESSION_ATTRIBUTE);
        final boolean created = session == null;
        if (created) {
            session = new Session(getServletContext());
            request.getSession().setAttribute(SESSION_ATTRIBUTE, session);
        }
        synchronized (session) {
            session.setServletRequest(request);
            SessionManager.setSession(session);
            try {
                if (created) {
                    Class.forName(getInitParameter("wings.mainclass")).getConstructor().newInstance();
                }
                else if (session.getFrame() != null) {
                    session.getFrame().handle(request.getParameterMap());
                }
                final StringBuilder page = new StringBuilder();
                if (session.getFrame() != null) {
                    session.getFrame().write(page);
                }
                response.setContentType("text/html;charset=UTF-8");
                response.getWriter().write(page.toString());
            }
            catch (final ReflectiveOperationException e) {
                throw new ServletException("cannot create " + getInitParameter("wings.mainclass"), e);
            }
            finally {
                SessionManager.setSession(null);
                session.setServletRequest(null);
            }
        }
    }
}
