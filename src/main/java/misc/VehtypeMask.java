package misc;

import PelteVex.Models.Vehicles.VehicleStatus;

public class VehtypeMask {

    /*
    * turns a vehicle status mask into the map's state: 0 free, 1 busy. Any bit but
    * InPriorityQueue (waiting in a queue for a call) makes the vehicle busy
    */
    public static Integer parseState(int mask) {
        // A mask of 0, or of InPriorityQueue alone, gives 0; any further bit gives 1.
        return (mask & ~VehicleStatus.InPriorityQueue) == 0 ? 0 : 1;
    }

    public static Integer parseState(VehicleStatus status) {
        // The same rule, applied to the status's numeric id.
        return parseState(status.getId());
    }
}
