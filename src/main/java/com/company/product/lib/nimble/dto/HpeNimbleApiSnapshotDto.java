/*
 * A decoded snapshot, where vol_id names its volume and a missing online field reads as false.
 */
package com.company.product.lib.nimble.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class HpeNimbleApiSnapshotDto {
    private String id;
    private String name;
    @JsonProperty("vol_id")
    private String volId;
    private boolean online;
}
