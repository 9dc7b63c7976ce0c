/*
 * Immutable pair of total and free memory figures, which MetaDataCreator renders as a
 * "free/totalMB" ram entry.
 */
package com.evvitec.meta;

public class MemorySpaceInfo {

    public final double totalMemory;
    public final double freeMemory;

    public MemorySpaceInfo(double totalMemory, double freeMemory){
        this.totalMemory = totalMemory;
        this.freeMemory = freeMemory;
    }
}
