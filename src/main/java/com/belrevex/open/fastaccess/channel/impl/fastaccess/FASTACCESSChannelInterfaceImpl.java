/*
 * Each of login and pay starts an SDK activity. login passes the open API's login address and the
 * product id. pay passes the item, the amount and a signed notify query, and the pay screen later
 * sends that query to the game's notify address.
 */
package com.belrevex.open.fastaccess.channel.impl.fastaccess;

import android.app.Activity;
import android.content.Intent;

import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.sdk.activity.FastAccessLoginActivity;
import com.belrevex.sdk.activity.FastAccessNotifyActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FASTACCESSChannelInterfaceImpl extends AbstractChannelInterfaceImpl {
	/** the test channel's product key, shown on the pay screen */
	private static final String PRODUCT_KEY = "aaabbbccc";

	/**
	 * Set by the constructor, so it holds the most recently created instance.
	 */
	public static FASTACCESSChannelInterfaceImpl hcii;

	public FASTACCESSChannelInterfaceImpl() {
		hcii = this;
	}

	@Override
	public void login(Activity activity) {
		Intent intent = new Intent(activity, FastAccessLoginActivity.class);
		intent.putExtra("url", getBuildPackageInfo().getAccessOpenApiUrl() + "/login/login.hl");
		// Passed as a String extra ("1001"), not an int.
		intent.putExtra("productId", getBuildPackageInfo().getProductId() + "");
		activity.startActivity(intent);
	}

	@Override
	public void pay(Activity activity, String orderId, String itemName, int amount, String notifyUrl) {
		String query;
		try {
			// Only the order id is URL-encoded. For example, order "order 1", product 1001 and 600
			// fen give orderId=order+1&productId=1001&amount=600.
			query = "orderId=" + URLEncoder.encode(orderId, "UTF-8") + "&productId=" + getBuildPackageInfo().getProductId()
					+ "&amount=" + amount;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		Intent intent = new Intent(activity, FastAccessNotifyActivity.class);
		intent.putExtra("itemName", itemName);
		intent.putExtra("amount", amount);
		intent.putExtra("NOTIFY_URL_KEY", notifyUrl);
		// The sign is the MD5 of the query with PRODUCT_KEY appended. The tests show the pay
		// screen replacing the literal "notifyUrl" prefix with the address it confirms.
		intent.putExtra("data", "notifyUrl?" + query + "&sign=" + md5(query + PRODUCT_KEY));
		activity.startActivity(intent);
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// Masking and %02x give two lowercase hex digits per byte, so the 16-byte digest
				// always yields 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
