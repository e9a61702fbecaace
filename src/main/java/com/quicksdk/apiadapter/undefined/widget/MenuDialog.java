/*
 * A title-less dialog with a plain ListView of four fixed labels. A tap passes the row position to
 * the listener set from outside, then the dialog closes.
 */
package com.quicksdk.apiadapter.undefined.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The toolbar's menu: four rows in the order FloatToolBar's switch expects. A row click goes to the listener, then
 * the dialog dismisses.
 */
public class MenuDialog extends Dialog {
	/**
	 * Callers act on the row position, so reordering these labels changes what each row does.
	 */
	private static final String[] ITEMS = { "测试记录", "注销账号", "切换账号", "退出框切换" };
	private final ListView listView;
	private AdapterView.OnItemClickListener itemClickListener;

	public MenuDialog(Activity activity) {
		super(activity);
		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		listView = new ListView(activity);
		listView.setId(android.R.id.list);
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, ITEMS));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener is optional. The dialog closes on a tap whether or not one is set.
				if (itemClickListener != null) {
					itemClickListener.onItemClick(parent, view, position, id);
				}
				dismiss();
			}
		});
		setContentView(listView);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.itemClickListener = listener;
	}
}
