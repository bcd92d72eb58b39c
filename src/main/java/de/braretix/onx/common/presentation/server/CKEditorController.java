/*
 * Serves CKEditor files from the classpath for any request under /ckeditor. The part of the path
 * after that prefix is looked up under each search root in turn, and the first match is streamed
 * back. If no root has the file, or the path lacks the prefix, the response is a 404.
 */
package de.braretix.onx.common.presentation.server;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@ParametersAreNonnullByDefault
public class CKEditorController {

    /**
     * Roots are tried in this order, and the first one that has the file wins. The names are used
     * relative to the classpath root.
     */
    private static final ImmutableList<String> SEARCH_PATHS = ImmutableList.of("ckeditor", "juco_ckeditor",
            "orig_ckeditor/ckeditor");

    /**
     * Liest Dateien unter /ckeditor aus dem Resource-Baum und liefert diese.
     */
    @RequestMapping(value = "/ckeditor/**")
    public void ckeditor(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        final String path = request.getServletPath();
        if (!path.startsWith("/ckeditor")) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // For example, "/ckeditor/config.js" becomes "/config.js". Keeping the leading slash lets
        // it be appended straight to each root.
        final String localPath = path.substring("/ckeditor".length());

        final ServletContext context = request.getServletContext();
        // The MIME type comes from the full servlet path and falls back to binary. It is set
        // before the lookup, so even a 404 carries it.
        final String mimeType = MoreObjects.firstNonNull(context.getMimeType(path), "application/octet-stream");
        response.setContentType(mimeType);

        for (final String searchPrefix : SEARCH_PATHS) {
            // For "/config.js", this tries "ckeditor/config.js", then "juco_ckeditor/config.js",
            // then "orig_ckeditor/ckeditor/config.js".
            final URL url = getClass().getClassLoader().getResource(searchPrefix + localPath);
            if (url != null) {
                try (InputStream in = url.openStream()) {
                    IOUtils.copy(in, response.getOutputStream());
                }
                // The return stops the search after the first hit, so later roots cannot append to
                // the response.
                return;
            }
        }

        response.sendError(HttpServletResponse.SC_NOT_FOUND);
    }

}
