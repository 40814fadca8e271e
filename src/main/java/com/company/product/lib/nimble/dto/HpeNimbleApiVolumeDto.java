/*
 * A decoded volume. base_snap_id links a clone to its snapshot, size stays null when absent, and
 * online defaults to false.
 */
package com.company.product.lib.nimble.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class HpeNimbleApiVolumeDto {
    private String id;
    private String name;
    private Long size;
    private boolean online;
    @JsonProperty("base_snap_id")
    private String baseSnapId;
}
