/*
 * Gives the accessors their shared request plumbing. Each helper turns a relative path into a full
 * URL with generateUrl and fills its placeholders from uriVariables. Every helper except delete
 * decodes the answer through the DataResponseDto envelope. The RestTemplate and the server are
 * fixed at construction and shared by all calls.
 */
package com.company.product.lib.nimble.api.accessor;

import com.company.product.lib.nimble.dto.HpeNimbleServerDto;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.ResolvableType;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Calls the array on the given RestTemplate, wrapping request bodies in "data" and unwrapping the answers.
 */
@RequiredArgsConstructor
abstract class BaseApiAccessor {
    private final RestTemplate restTemplate;
    private final HpeNimbleServerDto serverDto;

    <T> List<T> getList(String path, Class<T> type, Object... uriVariables) {
        return exchange(HttpMethod.GET, path, null, ResolvableType.forClassWithGenerics(List.class, type),
                uriVariables);
    }

    <T> Optional<T> getById(String path, Class<T> type, String id) {
        try {
            // Only a 404 becomes an empty Optional; any other error status still propagates. An
            // answer whose data is null also gives empty.
            return Optional.ofNullable(exchange(HttpMethod.GET, path, null, ResolvableType.forClass(type), id));
        } catch (HttpClientErrorException.NotFound exception) {
            return Optional.empty();
        }
    }

    <T> T send(HttpMethod method, String path, Object data, Class<T> type, Object... uriVariables) {
        return exchange(method, path, new HttpEntity<>(Collections.singletonMap("data", data)),
                ResolvableType.forClass(type), uriVariables);
    }

    void delete(String path, String id) {
        // Unlike the other helpers, this decodes no answer, and a 404 is not caught here, so it
        // reaches the caller.
        restTemplate.delete(serverDto.generateUrl(path), id);
    }

    private <T> T exchange(HttpMethod method, String path, HttpEntity<?> request, ResolvableType dataType,
            Object... uriVariables) {
        // Builds the runtime type DataResponseDto<dataType>, for example
        // DataResponseDto<List<HpeNimbleApiArrayDto>> for getArrays. A plain Class could not carry
        // that generic argument to the message converter.
        ParameterizedTypeReference<DataResponseDto<T>> responseType = ParameterizedTypeReference.forType(
                ResolvableType.forClassWithGenerics(DataResponseDto.class, dataType).getType());
        return restTemplate.exchange(serverDto.generateUrl(path), method, request, responseType, uriVariables)
                .getBody().getData();
    }
}
