/*
 * Carries the name and source volume id of a new snapshot, and writes the id to JSON as vol_id.
 */
package com.company.product.lib.nimble.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@AllArgsConstructor
public class CreateSnapshotCommand {
    private String name;
    @JsonProperty("vol_id")
    private String volumeId;
}
