/*
 * Tests NimbleApiAccessor end to end against one NimbleArrayStub, an HTTPS server on localhost
 * seeded from stubs/array.json and shared by all tests. Each test logs in afresh through login, so
 * tests share the stub's data but not sessions. volumesAndSnapshots deletes what it creates, so
 * the seeded lists stay the same for the other tests.
 */
package com.company.product.lib.nimble.api.accessor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.company.product.lib.nimble.dto.CloneVolumeCommand;
import com.company.product.lib.nimble.dto.CreateSnapshotCommand;
import com.company.product.lib.nimble.dto.HpeNimbleApiArrayDto;
import com.company.product.lib.nimble.dto.HpeNimbleApiSnapshotDto;
import com.company.product.lib.nimble.dto.HpeNimbleApiVolumeDto;
import com.company.product.lib.nimble.dto.HpeNimbleServerDto;
import com.company.product.lib.nimble.dto.HpeNimbleUserDto;
import com.company.product.lib.nimble.error.handler.HpeNimbleApiException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.web.client.HttpClientErrorException;

import stubs.NimbleArrayStub;

class NimbleApiAccessorTest {
    private static NimbleArrayStub array;

    @BeforeAll
    static void startArray() throws Exception {
        // The client has to trust the stub's certificate, so the trust store points at the same
        // PKCS12 file the stub loads its key from. It is set before any connection is made.
        System.setProperty("javax.net.ssl.trustStore", "stubs/stub.p12");
        // Port 0 lets the system pick a free port, which login reads back with getPort.
        array = new NimbleArrayStub(0, "stubs/array.json");
    }

    @AfterAll
    static void stopArray() {
        array.stop();
    }

    private static NimbleApiAccessor login(String password) {
        return new NimbleApiAccessor(new HpeNimbleServerDto("localhost", array.getPort()),
                new HpeNimbleUserDto("admin", password), new ObjectMapper());
    }

    @Test
    void sessionAndRole() {
        NimbleApiAccessor nimble = login("admin-password");
        assertNotNull(nimble.getSession().get().getToken());
        assertEquals("admin", nimble.getSession().get().getUsername());
        assertEquals(Optional.of("administrator"), nimble.getLoginUserRole());

        // With a wrong password the constructor still succeeds but gives no session and no role.
        // The failure shows only when a call is made, as UNAUTHENTICATED.
        NimbleApiAccessor refused = login("wrong");
        assertEquals(Optional.empty(), refused.getSession());
        assertEquals(Optional.empty(), refused.getLoginUserRole());
        assertEquals(HpeNimbleApiException.ExceptionType.UNAUTHENTICATED,
                assertThrows(HpeNimbleApiException.class, refused::getVolumes).getExceptionType());
    }

    @Test
    void versionAndArrays() {
        NimbleApiAccessor nimble = login("admin-password");
        assertEquals("6.1.2.0-1000000-opt", nimble.getVersion().getSoftwareVersion());
        List<HpeNimbleApiArrayDto> arrays = nimble.getArrays();
        assertEquals(List.of("array-a", "array-b"), arrays.stream().map(HpeNimbleApiArrayDto::getName).toList());
        // The stub gives each seeded object a random id at startup, so ids are taken from
        // getArrays instead of being written into the test.
        assertEquals("AF-100002", nimble.getArray(arrays.get(1).getId()).get().getSerial());
        // The stub answers an unknown id with 404, which getById turns into an empty Optional.
        assertEquals(Optional.empty(), nimble.getArray("unknown"));
    }

    @Test
    void volumesAndSnapshots() {
        NimbleApiAccessor nimble = login("admin-password");
        List<HpeNimbleApiVolumeDto> volumes = nimble.getVolumes();
        assertEquals(List.of("vol-a", "vol-b"), volumes.stream().map(HpeNimbleApiVolumeDto::getName).toList());
        String volumeId = volumes.get(0).getId();

        HpeNimbleApiSnapshotDto snapshot = nimble.createSnapshotFromVolume(new CreateSnapshotCommand("snap", volumeId));
        // The stub filters snapshots on vol_id, so the first volume lists the new snapshot and the
        // second volume lists none.
        assertEquals(snapshot.getId(), nimble.getSnapshots(volumeId).get(0).getId());
        assertEquals(List.of(), nimble.getSnapshots(volumes.get(1).getId()));
        assertEquals(volumeId, nimble.getSnapshot(snapshot.getId()).get().getVolId());

        HpeNimbleApiVolumeDto clone = nimble.cloneVolume(new CloneVolumeCommand("clone", snapshot.getId()));
        assertEquals(snapshot.getId(), nimble.getVolume(clone.getId()).get().getBaseSnapId());

        nimble.deleteVolume(clone.getId());
        nimble.deleteSnapshot(snapshot.getId());
        assertEquals(Optional.empty(), nimble.getVolume(clone.getId()));
        assertEquals(Optional.empty(), nimble.getSnapshot(snapshot.getId()));
        // A deleted id reads back as empty, but deleting it again lets the 404 through as
        // NotFound.
        assertThrows(HttpClientErrorException.NotFound.class, () -> nimble.deleteVolume(clone.getId()));
    }

    @Test
    void logsInAgainWhenTheArrayForgetsTheToken() {
        NimbleApiAccessor nimble = login("admin-password");
        String token = nimble.getSession().get().getToken();
        // After the stub forgets every token, the next request gets a 401. The test expects the
        // call to succeed anyway, with a different token in the session afterwards.
        array.forgetTokens();
        assertEquals(2, nimble.getArrays().size());
        assertNotEquals(token, nimble.getSession().get().getToken());
    }
}
