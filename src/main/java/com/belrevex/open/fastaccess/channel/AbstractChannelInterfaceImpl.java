/*
 * Base class for a login and pay channel. init stores the package info and both callbacks, and
 * subclasses read them through the getters, so init must run before login or pay. The lifecycle
 * methods only strike their own name off a list, so a screen can show which of them the game never
 * forwarded.
 */
package com.belrevex.open.fastaccess.channel;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AbstractChannelInterfaceImpl {
	/**
	 * Static, so it is shared by every channel instance. The login tests expect it to hold the
	 * same object that was passed to onLoginSuccess.
	 */
	public static UserLoginResponse userLoginResponse;

	private BuildPackageInfo buildPackageInfo;
	private LoginCallback loginCallback;
	private PayCallback payCallback;
	/**
	 * Starts with all seven names in this order. Each lifecycle method removes its name, so a
	 * repeated call changes nothing and the list only shrinks, keeping its order. For example,
	 * after onCreate, onStart, onResume and onPause it prints [onRestart, onStop, onDestroy].
	 */
	private final List<String> notInvokedMethods = new ArrayList<String>(Arrays.asList(
			"onCreate", "onStart", "onRestart", "onResume", "onPause", "onStop", "onDestroy"));

	public void init(BuildPackageInfo buildPackageInfo, LoginCallback loginCallback, PayCallback payCallback) {
		this.buildPackageInfo = buildPackageInfo;
		this.loginCallback = loginCallback;
		this.payCallback = payCallback;
	}

	public BuildPackageInfo getBuildPackageInfo() {
		return buildPackageInfo;
	}

	public LoginCallback getLoginCallback() {
		return loginCallback;
	}

	public PayCallback getPayCallback() {
		return payCallback;
	}

	/** The Activity lifecycle methods that the game has not forwarded yet. */
	public List<String> getNotInvokedMethods() {
		return notInvokedMethods;
	}

	public void onCreate(Activity activity) {
		notInvokedMethods.remove("onCreate");
	}

	public void onStart(Activity activity) {
		notInvokedMethods.remove("onStart");
	}

	public void onRestart(Activity activity) {
		notInvokedMethods.remove("onRestart");
	}

	public void onResume(Activity activity) {
		notInvokedMethods.remove("onResume");
	}

	public void onPause(Activity activity) {
		notInvokedMethods.remove("onPause");
	}

	public void onStop(Activity activity) {
		notInvokedMethods.remove("onStop");
	}

	public void onDestroy(Activity activity) {
		notInvokedMethods.remove("onDestroy");
	}

	public abstract void login(Activity activity);

	/** amount in fen */
	public abstract void pay(Activity activity, String orderId, String itemName, int amount, String notifyUrl);
}
