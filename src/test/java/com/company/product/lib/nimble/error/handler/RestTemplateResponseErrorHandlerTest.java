/*
 * Calls RestTemplateResponseErrorHandler.handleError directly on an empty mock response. It
 * expects an HpeNimbleApiException, and thrownFor returns that exception's type.
 */
package com.company.product.lib.nimble.error.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;
import org.springframework.mock.http.client.MockClientHttpResponse;

class RestTemplateResponseErrorHandlerTest {
    private final RestTemplateResponseErrorHandler handler = new RestTemplateResponseErrorHandler();

    private HpeNimbleApiException.ExceptionType thrownFor(HttpStatus status) {
        // The body is empty, so these mappings rely on the status code alone.
        return assertThrows(HpeNimbleApiException.class,
                () -> handler.handleError(new MockClientHttpResponse(new byte[0], status))).getExceptionType();
    }

    @Test
    void errorStatuses() {
        assertEquals(HpeNimbleApiException.ExceptionType.UNAUTHORIZED, thrownFor(HttpStatus.FORBIDDEN));
        assertEquals(HpeNimbleApiException.ExceptionType.SERVICE_UNAVAILABLE, thrownFor(HttpStatus.BAD_GATEWAY));
    }
}
