/*
 * Immutable pair of total and free storage figures, which MetaDataCreator renders as a "free/total
 * GB" hardware entry.
 */
package com.evvitec.meta;

public class DeviceDiskSpaceInfo {

    public final double phoneTotalSpace;
    public final double phoneFreeSpace;

	public DeviceDiskSpaceInfo(double phoneTotalSpace, double phoneFreeSpace){
        this.phoneTotalSpace = phoneTotalSpace;
        this.phoneFreeSpace = phoneFreeSpace;
    }
}
