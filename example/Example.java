/*
 * Prints what a session sees on one array, then makes and removes a snapshot and a clone. All
 * calls share one NimbleApiAccessor built from the four arguments. Later steps use ids returned by
 * earlier ones, so the order of the calls matters.
 */
import com.company.product.lib.nimble.api.accessor.NimbleApiAccessor;
import com.company.product.lib.nimble.dto.CloneVolumeCommand;
import com.company.product.lib.nimble.dto.CreateSnapshotCommand;
import com.company.product.lib.nimble.dto.HpeNimbleApiSnapshotDto;
import com.company.product.lib.nimble.dto.HpeNimbleApiVolumeDto;
import com.company.product.lib.nimble.dto.HpeNimbleServerDto;
import com.company.product.lib.nimble.dto.HpeNimbleUserDto;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Runs every call of NimbleApiAccessor against an array. Arguments: HOST PORT USER PASSWORD.
 */
public class Example {
    public static void main(String[] args) {
        // args[1] must parse as an int port; with fewer than four arguments this throws
        // ArrayIndexOutOfBoundsException.
        NimbleApiAccessor nimble = new NimbleApiAccessor(new HpeNimbleServerDto(args[0], Integer.parseInt(args[1])),
                new HpeNimbleUserDto(args[2], args[3]), new ObjectMapper());
        System.out.println("session: " + nimble.getSession() + "\nrole: " + nimble.getLoginUserRole());
        var arrays = nimble.getArrays();
        System.out.println("version: " + nimble.getVersion() + "\narrays: " + arrays);
        // Needs at least one array, since get(0) on an empty list throws
        // IndexOutOfBoundsException.
        System.out.println("array: " + nimble.getArray(arrays.get(0).getId()));
        var volumes = nimble.getVolumes();
        System.out.println("volumes: " + volumes);
        // The first volume is the source of the snapshot, so at least one volume must exist.
        String volumeId = volumes.get(0).getId();
        HpeNimbleApiSnapshotDto snapshot = nimble.createSnapshotFromVolume(new CreateSnapshotCommand("snap", volumeId));
        System.out.println("snapshots: " + nimble.getSnapshots(volumeId));
        System.out.println("snapshot: " + nimble.getSnapshot(snapshot.getId()));
        // The clone is based on the snapshot just made, so the clone is deleted first and its base
        // snapshot after it.
        HpeNimbleApiVolumeDto clone = nimble.cloneVolume(new CloneVolumeCommand("clone", snapshot.getId()));
        System.out.println("clone: " + nimble.getVolume(clone.getId()));
        nimble.deleteVolume(clone.getId());
        nimble.deleteSnapshot(snapshot.getId());
        // getById turns a 404 into Optional.empty, so ids the array no longer knows print as empty
        // Optionals instead of throwing.
        System.out.println("deleted: " + nimble.getVolume(clone.getId()) + ", " + nimble.getSnapshot(snapshot.getId()));
    }
}
