/*
 * Reads the OS version from GET versions, which answers with a list. Only the first entry is
 * returned, and an empty list makes get(0) throw IndexOutOfBoundsException.
 */
package com.company.product.lib.nimble.api.accessor;

import com.company.product.lib.nimble.dto.HpeNimbleOsVersionDto;
import com.company.product.lib.nimble.dto.HpeNimbleServerDto;

import org.springframework.web.client.RestTemplate;

public class NimbleOsVersionApiAccessor extends BaseApiAccessor {

    public NimbleOsVersionApiAccessor(RestTemplate restTemplate, HpeNimbleServerDto serverDto) {
        super(restTemplate, serverDto);
    }

    public HpeNimbleOsVersionDto getVersion() {
        return getList("versions", HpeNimbleOsVersionDto.class).get(0);
    }
}
