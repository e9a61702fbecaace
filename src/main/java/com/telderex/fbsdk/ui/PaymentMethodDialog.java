/*
 * Shows a bottom-anchored payment sheet that lets the user pick a method and reports the choice to
 * a listener taken from its arguments. onCreateView binds the views, fills in the product name and
 * amount, and restores the saved choice. Row clicks move the check mark through selectMethod;
 * confirm passes the chosen index to onPay and dismisses, while close or cancel ends in onCancel.
 */
package com.telderex.fbsdk.ui;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.telderex.fbsdk.R$id;
import com.telderex.fbsdk.R$layout;
import com.telderex.fbsdk.R$style;

import java.util.Locale;

public class PaymentMethodDialog extends DialogFragment implements View.OnClickListener {
	/**
	 * Extends Parcelable so the listener can travel in the fragment's argument Bundle.
	 */
	public interface OnResponseListener extends Parcelable {
		public void onPay(int paymentMethodIndex);
		public void onCancel();
	}

	private ImageView[] methodIcons;

	private TextView productNameView;
	private TextView amountView;

	/**
	 * Index into methodIcons; it starts at 1 and is saved across recreation under paymentMethod.
	 */
	private int selectedMethod = 1;

	private OnResponseListener listener;

	// 点击某个支付方式，被选中标为【√】，同时用selectedMethod变量标记哪个被选中
	private void selectMethod(int index) {
		// Only the icon at index is made visible; an index outside 0..2 hides all three but is
		// still stored.
		for (int i = 0; i < methodIcons.length; ++i) {
			methodIcons[i].setVisibility(index == i ? View.VISIBLE : View.INVISIBLE);
		}
		selectedMethod = index;
	}

	private void bindViews(View root) {
		this.productNameView = root.findViewById(R$id.product_name);

		// 支付方式的选中标记
		methodIcons = new ImageView[3];
		methodIcons[0] = root.findViewById(R$id.recharge_wallet_cb); // 余额
		methodIcons[1] = root.findViewById(R$id.recharge_zhifubao_cb); // 支付宝
		methodIcons[2] = root.findViewById(R$id.recharge_wechat_cb); // 微信

		root.findViewById(R$id.recharge_dialog_close).setOnClickListener(this);
		root.findViewById(R$id.dialog_wallet).setVisibility(View.GONE);
		root.findViewById(R$id.dialog_zhifubao).setOnClickListener(this);
		root.findViewById(R$id.dialog_wechat).setOnClickListener(this);
		this.amountView = root.findViewById(R$id.recharge_total_amount);
		root.findViewById(R$id.dialog_confirm_pay).setOnClickListener(this);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.listener.onCancel();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R$id.recharge_dialog_close) {
			// cancel() makes DialogFragment call onCancel, which forwards to the listener.
			this.getDialog().cancel();
		} else if (id == R$id.dialog_zhifubao) {
			this.selectMethod(1);
		} else if (id == R$id.dialog_wechat) {
			this.selectMethod(2);
		} else if (id == R$id.dialog_wallet) {
			this.selectMethod(0);
		} else if (id == R$id.dialog_confirm_pay) {
			this.listener.onPay(this.selectedMethod);
			// dismiss does not go through onCancel, so a confirmed payment reports only onPay.
			this.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle must run before the dialog is created, which is why it is here and not in
		// onCreateView.
		this.setStyle(DialogFragment.STYLE_NO_TITLE, R$style.recharge_pay_dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.y = 0;
		window.setAttributes(params);

		View root = inflater.inflate(R$layout.dialog_pay, container);
		this.bindViews(root);

		Bundle arguments = getArguments();
		if (arguments != null) {
			productNameView.setText(arguments.getString("productName"));
			// totalAmount is in hundredths: 1999 becomes 19.99, printed with two decimals after
			// the currency sign.
			String amountText = String.format(Locale.getDefault(), "￥ %.2f", arguments.getInt("totalAmount") / 100.0f);
			amountView.setText(amountText);

			listener = arguments.getParcelable("onResponseListener");
		}

		if (savedInstanceState != null) {
			// Runs after bindViews because selectMethod needs methodIcons to be filled.
			this.selectMethod(savedInstanceState.getInt("paymentMethod"));
		}

		return root;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("paymentMethod", this.selectedMethod);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Done in onStart, once the dialog window is set up, to make it full width with a wrapped
		// height over a transparent background.
		getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}
}
