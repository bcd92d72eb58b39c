package com.ellebex.toro.common.shared.util;

import com.google.gwt.user.client.rpc.ServiceDefTarget;

import de.braretix.onx.common.shared.util.AbstractTokenUtil;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.survey.shared.model.SurveyId;

import javax.annotation.Nonnull;

/**
 * The URLs of the server resources of the web client (all below the context path "/toro"; GWT
 * translatable).
 */
public final class UrlUtil {

    /**
     * The context path of the web application.
     */
    public static final String CONTEXT_PATH = "/toro";

    /**
     * The root of the GWT RPC services.
     */
    public static final String RPC_ROOT = CONTEXT_PATH + "/rpc";

    /**
     * The login page; the footer pages are below it.
     */
    public static final String LOGIN = "/login";

    /**
     * These login paths do not include CONTEXT_PATH, unlike RPC_ROOT and the URLs built below.
     */
    public static final String LOGIN_TERMS = LOGIN + "/terms";

    public static final String LOGIN_PRIVACY = LOGIN + "/privacy";

    public static final String LOGIN_IMPRINT = LOGIN + "/imprint";

    public static final String LOGIN_HELP = LOGIN + "/help";

    public static final String LOGIN_PRESS = LOGIN + "/press";

    public static final String LOGIN_ABOUT = LOGIN + "/about";

    public static final String LOGIN_ARTICLES_OF_ASSOCIATION = LOGIN + "/articlesOfAssociation";

    private UrlUtil() {
        // utility class
    }

    /**
     * Points a GWT RPC service proxy (made by GWT.create) to its servlet.
     *
     * @param serviceAsync the proxy
     * @param path the path of the service below the RPC root, e.g. "/login"
     */
    public static void setRemoteServiceUrl(@Nonnull final Object serviceAsync, @Nonnull final String path) {
        ((ServiceDefTarget) serviceAsync).setServiceEntryPoint(RPC_ROOT + path);
    }

    /**
     * @param path the path of the upload servlet, e.g. "/mdlalbum"
     * @return the URL of the upload servlet
     */
    @Nonnull
    public static String generateUploadUrl(@Nonnull final String path) {
        // path needs a leading '/', e.g. "/mdlalbum" gives "/toro/upload/mdlalbum".
        return CONTEXT_PATH + "/upload" + path;
    }

    /**
     * @return the URL the editor uploads pasted images to; they are stored in the album of the parent
     */
    @Nonnull
    public static String generateCKEditorUploadUrl(@Nonnull final GlobalId parentId) {
        // The parent type is sent as its enum constant name, so renaming a constant changes this
        // URL.
        return CONTEXT_PATH + "/ckeditor/upload?parentId=" + parentId.getId() + "&parentType=" + parentId.getType().name();
    }

    /**
     * @param token the access token of the calendar feed
     * @return the path of the iCalendar feed
     */
    @Nonnull
    public static String getICalUrl(@Nonnull final String token) {
        // E.g. the token "t1" gives "/toro/ical?cal=t1".
        return CONTEXT_PATH + "/ical?cal=" + token;
    }

    /**
     * @return the URL of the CSV export of the results of the survey
     */
    @Nonnull
    public static String getSurveyExportUrl(@Nonnull final SurveyId surveyId) {
        return CONTEXT_PATH + "/export/survey?id=" + surveyId.getId();
    }

    /**
     * @param entity the entity
     * @param htmlClientBaseUrl the URL of the web client
     * @return the URL of the overview page of the entity
     */
    @Nonnull
    public static String getEntityOverviewUrl(@Nonnull final Identifiable<EntityId> entity, @Nonnull final String htmlClientBaseUrl) {
        // The entity token and the id follow the base URL as given. No '/' is added between them.
        return htmlClientBaseUrl + AbstractTokenUtil.HASH_SEPARATOR + HistoryToken.ENTITY.getToken() + AbstractTokenUtil.PARAM_SEPARATOR
            + entity.getId().getId();
    }
}
