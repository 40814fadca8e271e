package com.company.product.lib.nimble.dto;

import lombok.AllArgsConstructor;
import lombok.ToString;

@ToString
@AllArgsConstructor
public class HpeNimbleServerDto {
    private String host;
    private int port;

    public String generateUrl(String path) {
        return "https://" + host + ":" + port + "/v1/" + path;
    }
}
