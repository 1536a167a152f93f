package com.elvator.common2;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeviceUtil {

	/**
	 * @return the root of every mounted storage volume, the primary one first; never null
	 */
	public static String[] getAllExternalStorageDirectories(Context context, boolean removableOnly) {
		List<String> roots = new ArrayList<String>();
		for (File dir : context.getExternalFilesDirs(null)) {
			if (dir == null) {
				continue;
			}
			// The app's own folder lies at <root>/Android/data/<package>/files.
			String path = dir.getAbsolutePath();
			int appFolder = path.indexOf("/Android/data/");
			File root = new File(appFolder > 0 ? path.substring(0, appFolder) : path);
			if (!removableOnly || Environment.isExternalStorageRemovable(root)) {
				roots.add(root.getAbsolutePath());
			}
		}
		return roots.toArray(new String[0]);
	}
}
