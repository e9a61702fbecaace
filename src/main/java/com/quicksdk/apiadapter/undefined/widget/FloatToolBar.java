/*
 * Shows a draggable floating button over the app in its own window, through one shared instance:
 * attach builds the view, show adds it to the window manager, hide removes it, and release hides
 * it and drops the instance. Dragging moves the window by rewriting its layout offsets, while a
 * tap opens a menu dialog whose items show the test log, log out, switch account or flip the
 * channel exit-dialog flag.
 */
package com.quicksdk.apiadapter.undefined.widget;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.undefined.SdkAdapter;
import com.quicksdk.apiadapter.undefined.UserAdapter;

public final class FloatToolBar {
	/**
	 * Only one toolbar exists at a time; the static calls below do nothing while this is null.
	 */
	private static FloatToolBar instance;
	private final String tag;
	private LinearLayout floatLayout;
	private MenuDialog menuDialog;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	Activity activity;
	/**
	 * True only while floatLayout is added to the window manager, so show and hide each act once.
	 */
	private boolean shown;
	/**
	 * Last raw touch point, with 25 subtracted from y, written by the drag listener.
	 */
	float touchX, touchY;

	private FloatToolBar(Activity activity) {
		this.tag = "quicksdk ToolBar";
		this.shown = false;
		this.activity = activity;
	}

	/**
	 * The first activity passed in is kept; later calls are ignored until release clears the
	 * instance.
	 */
	public static void attach(Activity activity) {
		if (instance == null) {
			instance = new FloatToolBar(activity);
			instance.buildView();
		}
	}

	public static void show() {
		if (instance != null) {
			instance.addView();
		}
	}

	public static void hide() {
		// Removal errors are swallowed and shown is still cleared, so a later show tries to add
		// the view again.
		if (instance != null && instance.shown) {
			if (instance.floatLayout != null) {
				try {
					instance.windowManager.removeView(instance.floatLayout);
				} catch (Exception e) {
				}
				instance.shown = false;
			} else {
				Log.d("quicksdk ToolBar", "mFloatLayout is null,maybe should restart application");
			}
		}
	}

	public static void release() {
		FloatToolBar.hide();
		instance = null;
	}

	/**
	 * Builds a fresh layout and fresh params on each call, so the window starts at offset 0,0 in
	 * the top-left corner.
	 */
	private void buildView() {
		layoutParams = new WindowManager.LayoutParams();
		windowManager = (WindowManager) activity.getApplication().getSystemService("window");
		// Android O and later need the application overlay window type; older releases use the
		// system alert type.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		layoutParams.format = PixelFormat.RGBA_8888;
		// Not focusable, so key input keeps going to the game window.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.x = 0;
		layoutParams.y = 0;
		// 设置悬浮窗口长宽数据
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		floatLayout = new LinearLayout(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		floatLayout.setLayoutParams(params);
		floatLayout.setOrientation(LinearLayout.HORIZONTAL);
		final Button logo = new FloatButton(activity);
		floatLayout.addView(logo);
		logo.setOnTouchListener(new View.OnTouchListener() {
			// downX and downY hold the press point inside the button; startX and startY hold the
			// raw press point used to tell a drag from a tap.
			float downX = 0.0f, downY = 0.0f, startX, startY;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				touchX = event.getRawX();
				touchY = event.getRawY() - 25;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					downY = event.getY();
					startX = touchX;
					startY = touchY;
					break;
				case MotionEvent.ACTION_MOVE:
					// Keeps the finger over the same point of the button: pressed at getX 15, then
					// moved to raw x 400, gives x = 400 - 15 = 385.
					layoutParams.x = (int) (touchX - downX);
					layoutParams.y = (int) (touchY - downY);
					windowManager.updateViewLayout(floatLayout, layoutParams);
					break;
				case MotionEvent.ACTION_UP:
					downX = 0.0f;
					downY = 0.0f;
					// The lift that ends a drag is consumed, so the click listener does not open the menu.
					int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
					// With a slop of 8, ending 5 pixels from the start on both axes counts as a
					// tap, and 9 on either axis counts as a drag.
					if (Math.abs(touchX - startX) > slop || Math.abs(touchY - startY) > slop) {
						v.setPressed(false);
						return true;
					}
					break;
				}
				// Returning false leaves a tap unconsumed, so the click listener opens the menu.
				return false;
			}

		});
		logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu();
			}

		});
	}
	
	/**
	 * The dialog is built and shown on the first call and reused after that; the isShowing check
	 * then reopens it only when it was closed.
	 */
	private void showMenu(){
		if (menuDialog == null) {
			menuDialog = new MenuDialog(activity);
			menuDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					switch (position) {
					case 0:
						Log.d("quicksdk ToolBar", "显示测试记录");
						TestLog.Holder.INSTANCE.show(activity);
						break;

					case 1:
						Log.d("quicksdk ToolBar", "发送了注销账号的通知");
						UserAdapter.getInstance().logout(activity);
						break;

					case 2:
						Log.d("quicksdk ToolBar", "重新调用了登录");
						UserAdapter.getInstance().switchAccount(activity);
						break;

					case 3:
						Log.d("quicksdk ToolBar", "退出对话框切换");
						// Sets the channel exit-dialog flag to the opposite of what QuickSDK
						// reports now, and toasts the new setting.
						if(QuickSDK.getInstance().isShowExitDialog()){
							showMessage("设置为渠道没有退出框");
							SdkAdapter.setChannelHasExitDialog(false);
						}else{
							showMessage("设置为渠道有退出框");
							SdkAdapter.setChannelHasExitDialog(true);
						}
						break;
					default:
						break;
					}

				}
			});
			menuDialog.show();
		}
		if(!menuDialog.isShowing()){
			menuDialog.show();
		}
	}
	private void showMessage(final String msg) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
	private void removeView() {
		if (shown) {
			if (floatLayout != null) {
				try {
					windowManager.removeView(floatLayout);
				} catch (Exception e) {
				}
				shown = false;
			} else {
				Log.d("quicksdk ToolBar", "mFloatLayout is null,maybe should restart application");
			}
		}
	}

	/**
	 * Once windowManager exists, buildView runs again, so each show adds a new layout back at the
	 * top-left; if addView throws, shown stays false.
	 */
	private void addView() {
		if (!shown) {
			if (windowManager != null) {
				buildView();
			}
			if (this.floatLayout != null) {
				try {
					this.windowManager.addView(this.floatLayout, this.layoutParams);
					this.shown = true;
				} catch (Exception ignored) {

				}
			} else {
				Log.d("quicksdk ToolBar", "mFloatLayout is null,maybe should restart application");
			}
		}
	}

}
