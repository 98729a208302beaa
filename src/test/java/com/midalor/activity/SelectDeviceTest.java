/*
 * Checks SelectDevice's Bluetooth pairing and alert settings using Robolectric's shadow adapter.
 * found simulates the system reporting a scanned device by broadcasting ACTION_FOUND. The tests
 * then read the device list, tap a row to pair and check the service that starts. The alert test
 * toggles checkboxes, destroys the screen and opens a new one, which must read the choices back
 * from the preferences_key shared preferences.
 */
package com.midalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.R;
import com.midalor.task.TaskService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The anti-lost pairing screen: the phone scans for the watch's Bluetooth, pairs with the one
 * tapped and hands it to the link service; the alert choices are kept for the service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class SelectDeviceTest {

	/**
	 * The device is fetched from the default adapter by address, so a repeated call with the same
	 * address reports the same device. The looper is idled so the screen's receiver handles the
	 * broadcast before this method returns.
	 */
	private BluetoothDevice found(Context context, String name, String address) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		ShadowLooper.idleMainLooper();
		return device;
	}

	@Test
	public void theScanListsTheWatchOnceAndATapPairsItAndStartsTheLink() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Bluetooth must be on for the scan to start; the off case is covered by its own test.
		shadowOf(adapter).setEnabled(true);
		SelectDevice activity = Robolectric.buildActivity(SelectDevice.class).setup().get();
		// The sure image in the search title bar starts discovery.
		activity.findViewById(R.id.viewtitle_baby_bluetooth_search).findViewById(R.id.imagev_title_sure).performClick();
		assertTrue(adapter.isDiscovering());

		BluetoothDevice watch = found(activity, "Watch", "00:11:22:33:44:55");
		// A second report of the same address must not add a row, so the count stays at 1.
		found(activity, "Watch", "00:11:22:33:44:55");
		ListView list = (ListView) activity.findViewById(R.id.devList);
		assertEquals(1, list.getAdapter().getCount());
		TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_bluetooth_device);
		// A row shows the device name and its address on two lines.
		assertEquals("Watch\n00:11:22:33:44:55", row.getText().toString());

		// Position 0 and id 0 both refer to the single row.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Pairing sets this PIN on the tapped device, which the test reads back from the shadow
		// device.
		assertEquals("1234", new String(shadowOf(watch).getPin()));
		Intent service = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(TaskService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void withBluetoothOffTheScreenAsksToTurnItOn() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		SelectDevice activity = Robolectric.buildActivity(SelectDevice.class).setup().get();
		// With the adapter off, the screen asks for ACTION_REQUEST_ENABLE through
		// startActivityForResult as soon as it is set up.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
				shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void theAlertChoicesAreKeptForTheLinkService() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ActivityController<SelectDevice> controller = Robolectric.buildActivity(SelectDevice.class).setup();
		SelectDevice activity = controller.get();
		// Vibration and notice are clicked and voice is not, so the second screen must show
		// exactly those two checked.
		activity.findViewById(R.id.Bluetooth_vibration_checkbox).performClick();
		activity.findViewById(R.id.Bluetooth_notice_checkbox).performClick();
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("preferences_key", Context.MODE_PRIVATE)
				.getBoolean("BLUETOOTH_HINT_VIRATE", false));

		// The first screen goes through the full teardown before the second is created, so the
		// second can learn the choices only from storage.
		controller.pause().stop().destroy();
		SelectDevice again = Robolectric.buildActivity(SelectDevice.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.Bluetooth_vibration_checkbox)).isChecked());
		assertTrue(!((CheckBox) again.findViewById(R.id.Bluetooth_voice_checkbox)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.Bluetooth_notice_checkbox)).isChecked());
	}
}
