/*
 * Lists, reads, creates, takes offline and deletes snapshots through the base helpers. Request
 * bodies are built as Jackson trees with the shared ObjectMapper, so a command's @JsonProperty
 * names, such as vol_id, reach the wire. The SNAPSHOT path has one placeholder, which takes the
 * snapshot id.
 */
package com.company.product.lib.nimble.api.accessor;

import com.company.product.lib.nimble.dto.CreateSnapshotCommand;
import com.company.product.lib.nimble.dto.HpeNimbleApiSnapshotDto;
import com.company.product.lib.nimble.dto.HpeNimbleServerDto;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Optional;

import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

public class SnapshotApiAccessor extends BaseApiAccessor {
    private static final String SNAPSHOT = "snapshots/{id}";

    private final ObjectMapper objectMapper;

    public SnapshotApiAccessor(RestTemplate restTemplate, HpeNimbleServerDto serverDto, ObjectMapper objectMapper) {
        super(restTemplate, serverDto);
        this.objectMapper = objectMapper;
    }

    public List<HpeNimbleApiSnapshotDto> getSnapshots(String volumeId) {
        // The volume id fills the query placeholder, so only snapshots of that volume are asked
        // for.
        return getList("snapshots/detail?vol_id={volumeId}", HpeNimbleApiSnapshotDto.class, volumeId);
    }

    public Optional<HpeNimbleApiSnapshotDto> getSnapshot(String snapshotId) {
        return getById(SNAPSHOT, HpeNimbleApiSnapshotDto.class, snapshotId);
    }

    public HpeNimbleApiSnapshotDto createSnapshotFromVolume(CreateSnapshotCommand command) {
        // Serializes the command to {"name": …, "vol_id": …}, which send wraps under data before
        // posting.
        return send(HttpMethod.POST, "snapshots", objectMapper.valueToTree(command), HpeNimbleApiSnapshotDto.class);
    }

    public void offlineSnapshot(String snapshotId) {
        // Sends only {"online": false} as a partial update. The snapshot returned is decoded but
        // dropped.
        send(HttpMethod.PUT, SNAPSHOT, objectMapper.createObjectNode().put("online", false),
                HpeNimbleApiSnapshotDto.class, snapshotId);
    }

    public void deleteSnapshot(String snapshotId) {
        delete(SNAPSHOT, snapshotId);
    }
}
