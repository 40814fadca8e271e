/*
 * Carries the name and base snapshot id of a new clone, and writes the id to JSON as base_snap_id.
 */
package com.company.product.lib.nimble.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@AllArgsConstructor
public class CloneVolumeCommand {
    private String name;
    @JsonProperty("base_snap_id")
    private String baseSnapshotId;
}
