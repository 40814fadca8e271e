/*
 * A RestClientException that carries one of three failure kinds, so callers can branch on
 * getExceptionType. The tests expect a refused login to give UNAUTHENTICATED, a 403 UNAUTHORIZED,
 * and a 502 SERVICE_UNAVAILABLE.
 */
package com.company.product.lib.nimble.error.handler;

import lombok.Getter;

import org.springframework.web.client.RestClientException;

@Getter
public class HpeNimbleApiException extends RestClientException {
    private final ExceptionType exceptionType;

    public HpeNimbleApiException(ExceptionType exceptionType, String message) {
        super(message);
        this.exceptionType = exceptionType;
    }

    public enum ExceptionType {
        UNAUTHENTICATED, UNAUTHORIZED, SERVICE_UNAVAILABLE
    }
}
