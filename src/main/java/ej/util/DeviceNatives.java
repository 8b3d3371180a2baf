package ej.util;

import com.is2t.hil.HIL;

/**
 * The {@link DeviceNatives} class implements the native functions backed by the {@link Device} class.
 */
public class DeviceNatives {

	/**
	 * Instantiation forbidden.
	 */
	private DeviceNatives() {
	}

	/**
	 * Fills the buffer with the name of the Architecture running the Device, then flushes the buffer's content.
	 * The method gets the Architecture's name using {@link Device#getArchitectureName()} and writes it with
	 * {@link #fillWithString(String, byte[], int)}: the name is truncated to {@code length - 1} bytes if needed
	 * and terminated by a 0 byte.
	 * <code><pre>Example:
	 * 		bufferSize = 30
	 * 		archName = Mock-2.4.8beta-ARM7
	 *			//bufferContent: Mock-2.4.8beta-ARM7 0x00</pre></code>
	 * @see Device#getArchitectureName()
	 * @param buffer
	 *            The buffer to be filled with the Architecture's Name. It cannot be {@code null}.
	 * @param length
	 *            The length of the buffer {@code buffer}.
	 * @return always {@code true}.
	 */
	public static boolean getArchitecture(byte[] buffer, int length) {
		String architectureName = Device.getArchitectureName();
		// Writes at most length bytes, whatever the array size.
		fillWithString(architectureName, buffer, length);

		return true;
	}

	/**
	 * Fills the buffer with the Device's ID, by calling the {@link Device}'s {@link Device#getId()} method.
	 * Then, it fills the buffer accordingly, not filling more than {@code length} bytes in the buffer.
	 * If the Id doesn't fill the buffer fully, the rest of the buffer is not modified.
	 * <code><pre>Examples:
	 *		bufferSize = 30
	 *		id = {0x42, 0x42}
	 *			//bufferContent = 0x42 0x42 ......................
	 *		bufferSize = 5
	 *		id = {0xBB, 0xB6, 0xB5, 0xAF, 0xEE, 0xD0, 0xB0, 0xAB}
	 *			//bufferContent = 0xBB 0xB6 0xB5 0xAF 0xEE</pre></code>
	 * @see Device#getId()
	 * @param buffer
	 *            The buffer to be filled with the Device's ID.
	 * @param length
	 *            The length of the buffer {@code buffer}.
	 * @return The number of bytes written in the buffer.
	 */
	public static int getId(byte[] buffer, int length) {
		byte[] id = Device.getId();
		// Longer IDs are cut to length; buffer bytes past writtenLength are left as they were.
		int writtenLength = Math.min(length, id.length);
		System.arraycopy(id, 0, buffer, 0, writtenLength);
		// Flushes only the bytes written above.
		HIL.getInstance().flushContent(buffer, 0, writtenLength);
		return writtenLength;
	}

	/**
	 * Fills the buffer with the Device's version.
	 * The method gets the version using {@link Device#getVersion()} and writes it with
	 * {@link #fillWithString(String, byte[], int)}: the version is truncated to the buffer length minus one
	 * if needed and terminated by a 0 byte.
	 * <code><pre>Example:
	 * 		bufferSize = 30
	 * 		version = Mock-2.4.8beta-ARM7
	 *			//bufferContent: Mock-2.4.8beta-ARM7 0x00</pre></code>
	 * @see Device#getVersion()
	 * @param buffer
	 *            The buffer to be filled with the version. It cannot be {@code null}.
	 */
	public static void getVersion(byte[] buffer) {
		String version = Device.getVersion();
		// Uses the array size as the limit, unlike getArchitecture, which takes a length.
		fillWithString(version, buffer, buffer.length);
	}

	/**
	 * Reboot is not supported: prints a warning and calls {@link HIL#stop()}.
	 */
	public static void reboot() {
		System.out.println("WARNING: reboot is unsupported, shutting down instead.");
		// Stops, the same way as shutdown.
		HIL.getInstance().stop();
	}

	/**
	 * Shuts down the VM. It just calls {@link HIL#stop()}.
	 */
	public static void shutdown() {
		HIL.getInstance().stop();
	}

	/**
	 * Fills the buffer with the given String, terminated by 0x00, then flushes the buffer.
	 * If the String does not fit, only its first {@code bufferSize - 1} bytes are written.
	 * If {@code bufferSize} is 0, nothing is written.
	 *
	 * @param str
	 * 			The String to put in the buffer.
	 * @param buffer
	 * 			The buffer that will store the characters.
	 * @param bufferSize
	 * 			The size of the buffer.
	 * @return the number of bytes filled in the <code>buffer</code> parameter
	 */
	private static int fillWithString(String str, byte[] buffer, int bufferSize) {
		// Uses the platform default charset, so a non-ASCII character can take several bytes and
		// may be cut mid-character.
		byte[] nameBytes = str.getBytes();
		int nameLength;

		// ">=" keeps a byte for the terminator: bufferSize 5 with a 6-byte name writes 4 bytes and
		// 0x00.
		if (nameBytes.length >= bufferSize) {
			nameLength = bufferSize - 1; // Fill buffer to the end
		} else {
			nameLength = nameBytes.length; // Fill buffer for the String's length only
		}

		// bufferSize 0 gives -1 here: nothing is written, the flush covers 0 bytes and 0 is
		// returned.
		if (nameLength >= 0) {
			System.arraycopy(nameBytes, 0, buffer, 0, nameLength);
			buffer[nameLength] = 0x00; // End of String character
		}

		HIL.getInstance().flushContent(buffer, 0, nameLength + 1);
		return nameLength + 1;
	}

}
