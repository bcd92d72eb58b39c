/*
 * Stand-in for the wingS library (org.wings): the servlet. Each HTTP session gets one wingS session, in
 * which the class named by the init parameter "wings.mainclass" is created once; it builds its frame and
 * shows it. Each request then hands its parameters to the frame's components and writes the frame as HTML.
 */
package org.wings.session;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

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
                    session.getFrame().handle(parameters(request));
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

    /**
     * The request parameters; the fields of a multipart/form-data post (the forms of the back office) are
     * read from the body, as wingS does itself.
     */
    private static Map<String, String[]> parameters(final HttpServletRequest request) throws IOException {
        final String contentType = request.getContentType();
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")) {
            return request.getParameterMap();
        }
        final Map<String, List<String>> values = new LinkedHashMap<>();
        request.getParameterMap().forEach((name, v) -> values.computeIfAbsent(name, n -> new ArrayList<>()).addAll(List.of(v)));
        final String boundary = "--" + contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        final String body = new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        for (final String part : body.split(Pattern.quote(boundary))) {
            final int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            final Matcher name = Pattern.compile("(?i)content-disposition:[^\r\n]*\\bname=\"([^\"]*)\"")
                    .matcher(part.substring(0, headerEnd));
            if (name.find()) {
                String value = part.substring(headerEnd + 4);
                if (value.endsWith("\r\n")) {
                    value = value.substring(0, value.length() - 2);
                }
                values.computeIfAbsent(name.group(1), n -> new ArrayList<>()).add(value);
            }
        }
        final Map<String, String[]> result = new LinkedHashMap<>();
        values.forEach((name, v) -> result.put(name, v.toArray(new String[0])));
        return result;
    }
}
