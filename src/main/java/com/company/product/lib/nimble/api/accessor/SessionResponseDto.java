/*
 * Flattens a login answer into one object holding the token, the creation time and the username.
 */
package com.company.product.lib.nimble.api.accessor;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;

/**
 * The answer to a login: {"data": {"session_token": …, "creation_time": …, "username": …}}.
 */
@Getter
class SessionResponseDto {
    @JsonProperty("session_token")
    private String token;
    @JsonProperty("creation_time")
    private Long creationDate;
    private String username;

    /**
     * Jackson hands the nested data object to this private setter as a second SessionResponseDto,
     * and its three fields are copied onto the outer instance.
     */
    @JsonProperty("data")
    private void setData(SessionResponseDto data) {
        token = data.token;
        creationDate = data.creationDate;
        username = data.username;
    }
}
