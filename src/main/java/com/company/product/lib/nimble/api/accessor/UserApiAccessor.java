/*
 * Looks up a user by name with GET users/detail?name=…. It returns the first match, or an empty
 * Optional when the list is empty, and ignores any further matches.
 */
package com.company.product.lib.nimble.api.accessor;

import com.company.product.lib.nimble.dto.HpeNimbleServerDto;
import com.company.product.lib.nimble.dto.HpeNimbleUserResponseDto;

import java.util.Optional;

import org.springframework.web.client.RestTemplate;

public class UserApiAccessor extends BaseApiAccessor {

    public UserApiAccessor(RestTemplate restTemplate, HpeNimbleServerDto serverDto) {
        super(restTemplate, serverDto);
    }

    public Optional<HpeNimbleUserResponseDto> getUserByName(String name) {
        return getList("users/detail?name={name}", HpeNimbleUserResponseDto.class, name).stream().findFirst();
    }
}
