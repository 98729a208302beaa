package com.midalor.activity;

import com.midalor.ServerTest;

/**
 * Base of the steps, chat and LiaoBa tests: logged in with the w7 watch chosen on the home page,
 * stored the way HomeActivity stores the chosen device.
 */
public abstract class ChosenWatch extends ServerTest {

	/** The child wearing the watch (the device's user id). */
	protected int holderId;

	@Override
	protected void watchChosen() {
		super.watchChosen();
		holderId = server.state.watches.get(deviceId).holderId;
	}
}
