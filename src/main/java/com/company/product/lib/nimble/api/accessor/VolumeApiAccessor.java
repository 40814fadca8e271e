/*
 * Lists, reads, clones, takes offline and deletes volumes in the same way as the snapshot
 * accessor. The ObjectMapper turns a command into a tree that can be extended before sending. The
 * VOLUME path has one placeholder, which takes the volume id.
 */
package com.company.product.lib.nimble.api.accessor;

import com.company.product.lib.nimble.dto.CloneVolumeCommand;
import com.company.product.lib.nimble.dto.HpeNimbleApiVolumeDto;
import com.company.product.lib.nimble.dto.HpeNimbleServerDto;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;

import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

public class VolumeApiAccessor extends BaseApiAccessor {
    private static final String VOLUME = "volumes/{id}";

    private final ObjectMapper objectMapper;

    public VolumeApiAccessor(RestTemplate restTemplate, HpeNimbleServerDto serverDto, ObjectMapper objectMapper) {
        super(restTemplate, serverDto);
        this.objectMapper = objectMapper;
    }

    public List<HpeNimbleApiVolumeDto> getVolumes() {
        return getList("volumes/detail", HpeNimbleApiVolumeDto.class);
    }

    public Optional<HpeNimbleApiVolumeDto> getVolume(String volumeId) {
        return getById(VOLUME, HpeNimbleApiVolumeDto.class, volumeId);
    }

    public HpeNimbleApiVolumeDto cloneVolume(CloneVolumeCommand command) {
        // Adds clone: true to the serialized command, giving for example {"name": "clone",
        // "base_snap_id": …, "clone": true}. The command class itself has no such field.
        ObjectNode data = objectMapper.<ObjectNode>valueToTree(command).put("clone", true);
        return send(HttpMethod.POST, "volumes", data, HpeNimbleApiVolumeDto.class);
    }

    public void offlineVolume(String volumeId) {
        // Sends only {"online": false}. The volume returned is decoded and discarded.
        send(HttpMethod.PUT, VOLUME, objectMapper.createObjectNode().put("online", false),
                HpeNimbleApiVolumeDto.class, volumeId);
    }

    public void deleteVolume(String volumeId) {
        delete(VOLUME, volumeId);
    }
}
