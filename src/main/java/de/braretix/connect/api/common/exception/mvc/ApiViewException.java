/*
 * Exception that carries a ready-made Spring MVC view rendering an API Error as JSON. When it is
 * thrown during request handling, the DispatcherServlet renders that view instead of a normal
 * result. The constructor wraps the code and message in an Error, the Error in the private view,
 * and the view in a ModelAndView. IllegalArgumentApiViewException, for one, only fixes the
 * ErrorCode.
 */
package de.braretix.connect.api.common.exception.mvc;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.braretix.connect.api.common.model.Error;
import de.braretix.connect.api.common.model.ErrorCode;
import de.braretix.onx.common.rest.JucoObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.MediaType;
import org.springframework.security.web.header.HeaderWriter;
import org.springframework.security.web.header.writers.CacheControlHeadersWriter;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.ModelAndViewDefiningException;
import org.springframework.web.servlet.view.AbstractView;

@ParametersAreNonnullByDefault
public abstract class ApiViewException extends ModelAndViewDefiningException {

  private static final long serialVersionUID = 1L;

  @ParametersAreNonnullByDefault
  private static class Jackson2JsonErrorApiView extends AbstractView {

    private static final ObjectMapper MAPPER = new JucoObjectMapper();
    private static final HeaderWriter NO_CACHE_HEADER_WRITER = new CacheControlHeadersWriter();

    private final Error _error;

    public Jackson2JsonErrorApiView(final Error error) {
      _error = error;
    }

    @Override
    public String getContentType() {
      return MediaType.APPLICATION_JSON_VALUE;
    }

    @Override
    protected void renderMergedOutputModel(
        final Map<String, Object> model,
        final HttpServletRequest request,
        final HttpServletResponse response
    ) throws IOException {
      // Headers, encoding and status are set before any body byte is written, because they cannot
      // change once the response is committed.
      setResponseContentType(request, response);
      NO_CACHE_HEADER_WRITER.writeHeaders(request, response);
      response.setCharacterEncoding(JsonEncoding.UTF8.getJavaName());
      // The status comes from the error code; for example, INVALID_DATA gives 400 Bad Request.
      response.setStatus(_error.getCode().getHttpStatusCode().value());

      // The body is built in the view's temporary buffer, so writeToResponse can set the content
      // length from the buffer's size before copying it out.
      final ByteArrayOutputStream stream = createTemporaryOutputStream();

      final JsonGenerator generator = MAPPER
          .getFactory()
          .createGenerator(stream, JsonEncoding.UTF8);
      MAPPER.writeValue(generator, _error);
      // Makes sure every byte the generator still buffers reaches the stream before the stream is
      // copied to the response.
      generator.flush();

      writeToResponse(response, stream);
    }
  }

  /**
   * The message is HTML-escaped by Error before it is serialized.
   */
  public ApiViewException(final ErrorCode errorCode, final String errorMessage) {
    super(new ModelAndView(new Jackson2JsonErrorApiView(new Error(errorCode, errorMessage))));
  }

}
