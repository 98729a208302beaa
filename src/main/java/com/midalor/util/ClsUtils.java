package com.midalor.util;

import java.lang.reflect.Method;

import android.bluetooth.BluetoothDevice;

/**
 * Bluetooth pairing calls on BluetoothDevice, made by reflection because some of them are hidden
 * from the public SDK. btClass is the device's class.
 */
public class ClsUtils {

	/**
	 * Sets the PIN and then starts bonding.
	 */
	public static boolean autoBond(Class<?> btClass, BluetoothDevice device, String strPin) throws Exception {
		setPin(btClass, device, strPin);
		return createBond(btClass, device);
	}

	public static boolean createBond(Class<?> btClass, BluetoothDevice device) throws Exception {
		Method createBondMethod = btClass.getMethod("createBond");
		Boolean returnValue = (Boolean) createBondMethod.invoke(device);
		return returnValue.booleanValue();
	}

	public static boolean setPin(Class<?> btClass, BluetoothDevice device, String str) throws Exception {
		Method setPinMethod = btClass.getMethod("setPin", byte[].class);
		Boolean returnValue = (Boolean) setPinMethod.invoke(device, str.getBytes());
		return returnValue.booleanValue();
	}

	public static boolean cancelPairingUserInput(Class<?> btClass, BluetoothDevice device) throws Exception {
		Method cancelMethod = btClass.getMethod("cancelPairingUserInput");
		Boolean returnValue = (Boolean) cancelMethod.invoke(device);
		return returnValue.booleanValue();
	}
}
