/*
 * Runs in the RestTemplate's interceptor chain. SessionApiAccessor supplies both the current
 * session and a refreshed one. Each request is sent at most twice, and a second 401 goes back to
 * the caller unchanged.
 */
package com.company.product.lib.nimble.security;

import com.company.product.lib.nimble.api.accessor.SessionApiAccessor;
import com.company.product.lib.nimble.dto.HpeNimbleSessionDto;

import java.io.IOException;
import java.util.Optional;
import java.util.logging.Logger;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpRequest;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

/**
 * Sends each request with the session's token; when the array answers 401, logs in again and sends it once more.
 */
@RequiredArgsConstructor
public class AuthenticationInterceptor implements ClientHttpRequestInterceptor {
    private static final Logger LOGGER = Logger.getLogger(AuthenticationInterceptor.class.getName());

    private final SessionApiAccessor sessionApiAccessor;

    public static void logError(String message) {
        LOGGER.severe(message);
    }

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
            throws IOException {
        ClientHttpResponse response = execute(sessionApiAccessor.getSession(), request, body, execution);
        // Compares the raw code, so only exactly 401 triggers a retry and every other status
        // passes through.
        if (response.getRawStatusCode() != HttpStatus.UNAUTHORIZED.value()) {
            return response;
        }
        // The first response is closed so its connection is released; only the retry's response
        // reaches the caller.
        response.close();
        return execute(sessionApiAccessor.refreshToken(), request, body, execution);
    }

    private ClientHttpResponse execute(Optional<HpeNimbleSessionDto> session, HttpRequest request, byte[] body,
            ClientHttpRequestExecution execution) throws IOException {
        // set replaces any earlier header. An empty session leaves the header as it was: absent on
        // a first try, or the stale token on the retry.
        session.ifPresent(sessionDto -> request.getHeaders().set("X-Auth-Token", sessionDto.getToken()));
        return execution.execute(request, body);
    }
}
