/*
 * Reads the arrays in two ways: GET arrays/detail returns all of them, and GET arrays/{id} returns
 * one, where a 404 gives an empty Optional instead of an exception.
 */
package com.company.product.lib.nimble.api.accessor;

import com.company.product.lib.nimble.dto.HpeNimbleApiArrayDto;
import com.company.product.lib.nimble.dto.HpeNimbleServerDto;

import java.util.List;
import java.util.Optional;

import org.springframework.web.client.RestTemplate;

public class ArrayApiAccessor extends BaseApiAccessor {

    public ArrayApiAccessor(RestTemplate restTemplate, HpeNimbleServerDto serverDto) {
        super(restTemplate, serverDto);
    }

    public List<HpeNimbleApiArrayDto> getArrays() {
        return getList("arrays/detail", HpeNimbleApiArrayDto.class);
    }

    public Optional<HpeNimbleApiArrayDto> getArray(String arrayId) {
        return getById("arrays/{id}", HpeNimbleApiArrayDto.class, arrayId);
    }
}
