/*
 * Keeps a synchronized in-memory list of strings and shows it in an AlertDialog. The single
 * instance is created when Holder is first accessed.
 */
package com.quicksdk.apiadapter.undefined.widget;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The test channel's record of the calls it received.
 */
public final class TestLog {
	private final List<String> lines = new ArrayList<String>();

	private TestLog() {
	}

	public static final class Holder {
		public static final TestLog INSTANCE = new TestLog();
	}

	public synchronized void record(String line) {
		lines.add(line);
	}

	public synchronized List<String> getLines() {
		// Returns a copy, so callers can iterate it without holding the lock while other threads
		// keep recording.
		return new ArrayList<String>(lines);
	}

	/**
	 * Uses the same title text as the first label in MenuDialog.
	 */
	public void show(Activity activity) {
		List<String> current = getLines();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("测试记录")
				.setPositiveButton("关闭", null);
		// A message and a list of items exclude each other in AlertDialog, so an empty log shows a
		// message instead of an empty list.
		if (current.isEmpty()) {
			builder.setMessage("暂无测试记录");
		} else {
			builder.setItems(current.toArray(new String[0]), null);
		}
		builder.show();
	}
}
