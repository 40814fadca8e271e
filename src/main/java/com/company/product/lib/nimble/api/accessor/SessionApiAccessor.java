/*
 * Obtains and caches a login session from the server's "tokens" endpoint by posting a JSON body
 * holding the username and password, built once at construction. getSession returns the cached
 * session and fetches a new one only when none is cached or its token is null. refreshToken always
 * fetches and replaces it. Both lock on the instance, so concurrent callers share one cached
 * session and fetches happen one at a time. A failed request or a null response caches and returns
 * Optional.empty().
 */
package com.company.product.lib.nimble.api.accessor;

import com.company.product.lib.nimble.dto.HpeNimbleServerDto;
import com.company.product.lib.nimble.dto.HpeNimbleSessionDto;
import com.company.product.lib.nimble.dto.HpeNimbleUserDto;
import com.company.product.lib.nimble.security.AuthenticationInterceptor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class SessionApiAccessor {
    private final RestTemplate restTemplate;
    private final String url;
    private final String gettingSessionRequestBody;

    private final ObjectMapper objectMapper;

    /**
     * Empty until the first fetch, and reassigned after construction only under the instance lock.
     */
    private Optional<HpeNimbleSessionDto> sessionDtoOptional;

    public SessionApiAccessor(RestTemplate restTemplate, HpeNimbleServerDto serverDto,
            HpeNimbleUserDto hpeNimbleUserDto, ObjectMapper objectMapper) {
        this.restTemplate = restTemplate;
        this.objectMapper = objectMapper;
        this.sessionDtoOptional = Optional.empty();
        this.url = serverDto.generateUrl("tokens");
        // objectMapper must already be assigned, since the body builder uses it; the credentials
        // are fixed for the life of this instance.
        this.gettingSessionRequestBody = createGettingSessionRequestBody(hpeNimbleUserDto);
    }

    /**
     * This method refresh HPE Nimble server session.
     *
     * @return HpeNimbleSessionDto if getting session succeeded, else Optional.empty().
     */
    public Optional<HpeNimbleSessionDto> refreshToken() {
        synchronized (this) {
            // Fetches even when a valid session is cached; on failure the cached session becomes
            // empty, so the next getSession call retries.
            sessionDtoOptional = getSessionFromNimbleServer();
            return sessionDtoOptional;
        }
    }

    /**
     * This method gets HPE Nimble server session. If the session does not exists, try to initialize it.
     *
     * @return HpeNimbleSessionDto if getting session succeeded, else Optional.empty().
     */
    public Optional<HpeNimbleSessionDto> getSession() {
        synchronized (this) {
            // A cached session that has a token is returned as is, with no check of its age.
            if (!sessionDtoOptional.isPresent() || sessionDtoOptional.get().getToken() == null) {
                sessionDtoOptional = getSessionFromNimbleServer();
            }
            return sessionDtoOptional;
        }
    }

    private Optional<HpeNimbleSessionDto> getSessionFromNimbleServer() {
        SessionResponseDto sessionResponseDto;
        try {
            sessionResponseDto =
                    restTemplate.postForObject(url, gettingSessionRequestBody, SessionResponseDto.class);
        } catch (RestClientException exception) {
            // The exception is logged and not rethrown, so callers see the same empty result as
            // for a null response.
            AuthenticationInterceptor.logError(exception.getMessage());
            return Optional.empty();
        }

        // postForObject returns null when the response has no body; the cache is then cleared.
        if (sessionResponseDto == null) {
            sessionDtoOptional = Optional.empty();
        } else {
            sessionDtoOptional = Optional.of(map(sessionResponseDto));
        }

        return sessionDtoOptional;
    }

    private HpeNimbleSessionDto map(SessionResponseDto sessionResponseDto) {
        HpeNimbleSessionDto sessionDto = new HpeNimbleSessionDto();
        sessionDto.setToken(sessionResponseDto.getToken());
        sessionDto.setCreationDate(sessionResponseDto.getCreationDate());
        sessionDto.setUsername(sessionResponseDto.getUsername());

        return sessionDto;
    }


    private String createGettingSessionRequestBody(HpeNimbleUserDto hpeNimbleUserDto) {
        final ObjectNode requestBodyData = objectMapper.createObjectNode()
                .put("username", hpeNimbleUserDto.getUserName())
                .put("password", hpeNimbleUserDto.getPassword());
        // For user "u" with password "p" the body is {"data":{"username":"u","password":"p"}}.
        final ObjectNode requestBody = objectMapper.createObjectNode().set("data", requestBodyData);
        return requestBody.toString();
    }

    @Override
    public String toString() {
        // Stays an empty string when no session is cached; the password is never printed.
        String username = "";
        if (sessionDtoOptional.isPresent()) {
            username = sessionDtoOptional.get().getUsername();
        }

        return "SessionApiAccessor {" +
                ", url='" + url + '\'' +
                ", username=" + username +
                '}';
    }

}
