/*
 * Builds a plain-text report of application, hardware and software details read from
 * AndroidDevice, optionally headed by a caller-supplied JSON section. getNativeMeta gathers the
 * values into three maps, converts them through the Jsonifier and caches the resulting JSONObject.
 * getMetadata writes the custom section into that cached object and passes it to formatMetadata,
 * which prints sections and their keys in sorted order with the custom section first.
 * setCustomData is called before getMetadata to supply that section.
 */
package com.evvitec.meta;

import android.content.Context;

import com.evvitec.common.AndroidDevice;
import com.evvitec.util.AndroidJsonifier;
import com.evvitec.util.Jsonifier;
import com.evvitec.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MetaDataCreator {
	private static final String CUSTOM_DATA_FIELD = "CUSTOM DATA";

	private final AndroidDevice device;
	private final Jsonifier jsonifier;
	/**
	 * Built once by getNativeMeta; getMetadata also writes the custom section into this same
	 * object.
	 */
	private JSONObject _metadata;
	/**
	 * Null until setCustomData parses a string; a failed parse keeps the previous value.
	 */
	private JSONObject _customData;

	public MetaDataCreator(Context context) {
		device = new AndroidDevice(context);
		jsonifier = new AndroidJsonifier();
	}
	/**
	 * Returns "" for null input. Every top-level value must be a JSONObject; otherwise the
	 * JSONException is printed and only that section's heading appears.
	 */
	private String formatMetadata(JSONObject metadata) {

		String response = "";
		if (metadata == null)
			return response;

		final List<String> keys = new ArrayList<String>();

		Iterator<String> it = metadata.keys();
		while (it.hasNext()) {
			keys.add(it.next());
		}
		Collections.sort(keys);

		// custom data section is always listed first
		if (keys.contains(CUSTOM_DATA_FIELD)) {
			// String order puts uppercase before lowercase, so with lowercase native keys the
			// custom key is usually first already; this move places it first whatever the other
			// keys are.
			keys.remove(CUSTOM_DATA_FIELD);
			keys.add(0, CUSTOM_DATA_FIELD);
		}

		Boolean firstSection = true;

		// Shared across sections and cleared before each one is read.
		final List<String> subKeys = new ArrayList<String>();

		for (String key : keys) {

			if (!firstSection)
				response = response.concat("\n-------\n");
			firstSection = false;
			// Headings are upper-cased, e.g. "application" becomes "APPLICATION".
			response = response.concat(key.toUpperCase()).concat("\n");

			try {
				JSONObject section = metadata.getJSONObject(key);

				Iterator<String> it2 = section.keys();

				subKeys.clear();
				while (it2.hasNext()) {
					subKeys.add(it2.next());
				}
				Collections.sort(subKeys);

				final int subKeySize = subKeys.size();
				for (int i = 0; i < subKeySize; i++) {
					final String subKey = subKeys.get(i);
					final Object subValue = section.get(subKey);
					response = response.concat(subKey).concat(": ")
							.concat(subValue.toString());
					// No newline after the last entry; the separator before the next section
					// supplies the line break.
					if (i < subKeySize - 1)
						response = response.concat("\n");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return response;
	}

	private JSONObject getNativeMeta() {

		if (_metadata != null)
			return _metadata;

		final Map<String, Object> nativeMetadata = new HashMap<String, Object>();

		final Map<String, Object> application = new HashMap<String, Object>();
		final Map<String, Object> hardware = new HashMap<String, Object>();
		final Map<String, Object> software = new HashMap<String, Object>();

		application.put("identifier", device.getAppIdentifier());
		final String appName = device.getAppName();
		application.put("name",
				StringUtils.isEmpty(appName) ? "(unknown)" : appName);
		application.put("version", device.getAppVersion());

		hardware.put("device-model", device.getDeviceModel());
		hardware.put("device-manufacturer", device.getDeviceManufacturer());
		hardware.put("device-product", device.getDeviceProduct());
		 DeviceDiskSpaceInfo deviceDiskSpaceInfo =  device.getDiskSpace();

        // Disk and RAM entries are left out when the device returns null; e.g. free 12.5 and total
        // 64.0 give "12.5/64.0 GB".
        if (deviceDiskSpaceInfo != null){
            hardware.put("space", deviceDiskSpaceInfo.phoneFreeSpace 
                    + "/" + deviceDiskSpaceInfo.phoneTotalSpace + " GB");
        }

        MemorySpaceInfo memorySpaceInfo = device.getRamInfo();
        if (memorySpaceInfo != null){
            // No space before the unit here, e.g. "512.0/2048.0MB".
            hardware.put("ram", memorySpaceInfo.freeMemory + "/"  + memorySpaceInfo.totalMemory + "MB" );
        }

        hardware.put("battery-level", device.getBatteryLevel());
        hardware.put("battery-status", device.getBatteryStatus());

        software.put("platform",device.getPlatformName());
        software.put("os-version",device.getOSVersion());
        software.put("os-version-num",device.getOSVersionNumber());
        software.put("country-code",device.getSimCountryIso());
        software.put("carrier-name", device.getCarrierName());
        software.put("network-type", device.getNetworkType());

		try {
			nativeMetadata.put("application",
					jsonifier.jsonifyToObject(application));
			nativeMetadata.put("hardware", jsonifier.jsonifyToObject(hardware));
			nativeMetadata.put("software", jsonifier.jsonifyToObject(software));

			_metadata = jsonifier.jsonifyToObject(nativeMetadata);
		} catch (JSONException e) {
			// The empty object is cached, so later calls return it without retrying.
			_metadata = new JSONObject();
		}
		return _metadata;
	}

	public String getMetadata() {
        JSONObject nativeMeta = getNativeMeta();
        try {

            // In org.json a null value removes the key, so without custom data the section is
            // dropped from the cached object and from the report.
            nativeMeta.put(CUSTOM_DATA_FIELD, _customData);
        } catch (JSONException e) {
        }
        return formatMetadata(nativeMeta);
	}

    /**
     * Replaces the custom section only on a successful parse; a string that is not a valid JSON
     * object is silently ignored.
     */
    public void setCustomData(String jsonStrData) {
        try {
            _customData = new JSONObject(jsonStrData);
        } catch (JSONException ignored) {

        }

    }
}
