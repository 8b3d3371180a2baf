/*
 * Plays the simulator's part: asks the natives for each value as the HIL engine does, and the
 * title token as the front panel does, then prints what the application and the front panel get.
 */
package ej.util.example;

import com.is2t.hil.HIL;

import ej.util.DeviceNatives;
import ej.util.FrontPanelTitleDevice;

/**
 * Prints the architecture name, ID, version and front panel title of the device, set with the properties
 * given on the command line. A first argument {@code reboot} or {@code shutdown} calls that native.
 */
public class DeviceExample {

	/**
	 * Explicit.
	 */
	private DeviceExample() {
	}

	/**
	 * Runs the example.
	 *
	 * @param args
	 *            optionally {@code reboot} or {@code shutdown}.
	 */
	public static void main(String[] args) {
		HIL hil = HIL.getInstance();

		// The buffer passed here is thrown away. What the application would get is read back from
		// the engine's last flush.
		DeviceNatives.getArchitecture(new byte[64], 64);
		System.out.println("architecture: " + toStringUntilZero(hil.getFlushedContent()));

		DeviceNatives.getId(new byte[128], 128);
		StringBuilder id = new StringBuilder();
		// The id is raw bytes, so each one prints as two hex digits. Masking gives the unsigned
		// value, so -1 prints as ff.
		for (byte b : hil.getFlushedContent()) {
			id.append(String.format("%02x", b & 0xFF));
		}
		System.out.println("id: " + id);

		DeviceNatives.getVersion(new byte[64]);
		System.out.println("version: " + toStringUntilZero(hil.getFlushedContent()));

		System.out.println("title: " + new FrontPanelTitleDevice().provideFrontPanelTitleToken());

		if (args.length > 0 && args[0].equals("reboot")) {
			DeviceNatives.reboot();
		} else if (args.length > 0 && args[0].equals("shutdown")) {
			DeviceNatives.shutdown();
		} else {
			// Without a reboot or shutdown argument nothing stopped the engine, so there is no
			// state to print.
			return;
		}
		System.out.println("stopped: " + hil.isStopped());
	}

	/**
	 * The natives end strings with a zero byte. Stop there, or at the array's end if there is
	 * none.
	 */
	private static String toStringUntilZero(byte[] content) {
		int length = 0;
		while (length < content.length && content[length] != 0) {
			length++;
		}
		return new String(content, 0, length);
	}
}
