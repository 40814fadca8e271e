/*
 * One entry of the versions list, with software_version mapped to softwareVersion.
 */
package com.company.product.lib.nimble.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class HpeNimbleOsVersionDto {
    private String name;
    @JsonProperty("software_version")
    private String softwareVersion;
}
