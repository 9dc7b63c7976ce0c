package ru.mivimex.air.util;

import ru.mivimex.air.Air;

/**
 * Looks up resource ids by name in the app's generated R class.
 */
public class Resources {
	/**
	 * @param packageName package of the R class (the app's package)
	 * @param type resource type, the inner class of R: "drawable", "layout", "id", ...
	 * @param name resource name
	 * @return the resource id, 0 when there is none
	 */
	public static int getResourseIdByName(String packageName, String type, String name) {
		try {
			return Class.forName(packageName + ".R$" + type).getField(name).getInt(null);
		} catch (Exception e) {
			Air.logE("Resources", "no resource " + type + "/" + name + " in " + packageName + ": " + e);
			return 0;
		}
	}
}
