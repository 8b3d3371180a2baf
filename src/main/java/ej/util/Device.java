package ej.util;

import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * The {@link Device} class provides information about the device, like the name of the Architecture being run,
 * the version, or the unique identifier of the Device.
 */
public class Device {
	private static final String DEFAULT_ARCHITECTURE_NAME = "VirtualDevice";
	private static final String JAVA_VERSION = "java.version";
	private static final String DEFAULT_VERSION = "unknown";
	/**
	 * Written over the last bytes of every ID built from network addresses, so a generated ID can
	 * be told apart from one given by property.
	 */
	private static final byte[] VIRTUAL_DEVICE_ID_PATTERN = {0x19, 0x66}; // {25, 102} in dec
	private static final int MAX_ID_LENGTH = 128;
	/**
	 * Null means not computed yet; getId fills it and cleanDeviceIdCache resets it.
	 */
	private static byte[] deviceIdCache;

	/**
	 * Explicit.
	 */
	private Device() {
	}

	/**
	 * Returns a String containing the name of the underlying Architecture running the device.
	 * The method looks for the name of the target Architecture by looking for the
	 * {@link DeviceProperties#ARCHITECTURE_NAME} property, and returns what it finds there.
	 * If it is not set, it defaults to returning "VirtualDevice" ({@link #DEFAULT_ARCHITECTURE_NAME}).
	 *
	 * @return The name of the underlying Architecture, or "VirtualDevice" if it is not set.
	 */
	public static String getArchitectureName() {
		return System.getProperty(DeviceProperties.ARCHITECTURE_NAME, DEFAULT_ARCHITECTURE_NAME);
	}

	/**
	 * Returns an array of Bytes filled with the
	 * <a href="https://en.wikipedia.org/wiki/Unique_identifier">unique identifier</a> of the current device.
	 * The method looks for the ID by reading the {@link DeviceProperties#ID} property.
	 * There, the ID is understood as a <i>hexa-decimal String</i> and will be converted into a byte array.
	 * If the property is not set or not valid, the ID is built from the hardware addresses of the
	 * NetworkInterfaces of the device, and ends with the
	 * {@linkplain #VIRTUAL_DEVICE_ID_PATTERN Virtual Device ID Pattern}.
	 * The result is cached until {@link #cleanDeviceIdCache()} is called.
	 *
	 * @return An array of Bytes filled with the Device's identifier.
	 */
	public static byte[] getId() {
		// Computed once, and the same array is then returned to every caller, so a caller writing
		// into it changes the cached ID.
		if (deviceIdCache == null) {
			// build a big buffer and resize it once we discovered the Id length
			byte[] buffer = new byte[MAX_ID_LENGTH];
			int idLength = computeId(buffer);
			// resize the buffer. The only time we don't create a new array is
			// when we use the maximum length of buffer: then we don't spend time copying.
			byte[] correctlySizedBuffer;
			// Every path caps the length at the buffer size, so idLength never exceeds
			// MAX_ID_LENGTH. Example: property "0a1b2c" gives 3, and 3 bytes are copied.
			if (idLength < buffer.length) {
				correctlySizedBuffer = new byte[idLength];
				System.arraycopy(buffer, 0, correctlySizedBuffer, 0, idLength);
			} else {
				correctlySizedBuffer = buffer;
			}

			deviceIdCache = correctlySizedBuffer;
		}
		return deviceIdCache;
	}

	/**
	 * Returns the Device's version.
	 * The method looks for the version by reading the {@code s3.mock.device.version} property.
	 * If the property is not set, it defaults to returning the value of the property {@code "java.version"}.
	 * If none of those are set, it returns "unknown" by default.
	 *
	 * @return A String containing the version.
	 */
	public static String getVersion() {
		String version = System.getProperty(DeviceProperties.VERSION);
		if (version == null) {
			version = System.getProperty(JAVA_VERSION, DEFAULT_VERSION);
		}
		return version;
	}

	/**
	 * The next getId recomputes the ID, picking up changed properties or interfaces.
	 */
	public static void cleanDeviceIdCache(){
		deviceIdCache = null;
	}

	/**
	 * Compute the device Identifier and returns the actual length used in the buffer
	 *
	 * @param buffer
	 *            the buffer to fill, must be non null
	 * @return the length of the device Identifier
	 */
	private static int computeId(byte[] buffer) {
		// Try to read ID from property
		String id = System.getProperty(DeviceProperties.ID);
		// An empty or non-hex property falls back to the network interfaces rather than failing.
		if (id != null && !id.isEmpty()) {
			try {
				return computeIdFromHexaString(id, buffer, buffer.length);
			} catch (IOException ignore) {
			}
		}

		return computeIdFromNetworkInterfaces(buffer, buffer.length);
	}

	/**
	 * Computes the device Identifier and returns the actual length used in the buffer (from the hexa-decimal String).
	 *
	 * @param hexaString
	 *            the hexadecimal String, must be non null
	 * @param buffer
	 *            the buffer to fill, must be non null
	 * @param bufferLength
	 *            the buffer length
	 * @return the length of the device Identifier
	 * @throws IOException
	 *             if an error occurs while creating the ID
	 */
	private static int computeIdFromHexaString(String hexaString, byte[] buffer, int bufferLength) throws IOException {
		// add padding "0" if needed
		if (hexaString.length() % 2 != 0) {
			// Pads to whole bytes: "abc" becomes "0abc", giving {0x0a, 0xbc}.
			hexaString = "0" + hexaString;
		}

		int idLength = hexaString.length() / 2;
		// Extra digits are dropped: 300 hex digits give 150 bytes, cut to 128.
		idLength = Math.min(idLength, bufferLength);

		try {
			for (int i = 0; i < idLength; i++) {
				int elementStringBeginIndex = i * 2;
				int elementStringEndIndex = elementStringBeginIndex + 2;
				// Each pair is 0..255 and wraps when cast: "ff" gives 255, stored as (byte) -1. A
				// non-hex pair throws and is rethrown as IOException.
				int elementValue = Integer.parseInt(hexaString.substring(elementStringBeginIndex, elementStringEndIndex), 16);
				buffer[i] = (byte) elementValue;
			}
		} catch (NumberFormatException e) {
			throw new IOException(e);
		}

		return idLength;
	}

	/**
	 * Compute the device Identifier and returns the actual length used in the buffer (from networkInterface).
	 *
	 * @param buffer
	 *            the buffer to fill, must be non null
	 * @param bufferLength
	 *            the buffer length
	 * @return the length of the device Identifier
	 */
	private static int computeIdFromNetworkInterfaces(byte[] buffer, int bufferLength) {
		// not set or not valid: compute it from networks
		// clean buffer
		int i = buffer.length;
		// Needed because addresses are summed into the buffer, and a failed hex parse may have
		// left bytes in it.
		while (--i >= 0) {
			buffer[i] = 0;
		}

		// 1/ compute the UID with network address
		int nbBytesFilled = 0;
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				NetworkInterface netInterface = interfaces.nextElement();
				if (netInterface.isUp() && !netInterface.isVirtual()) {

					// sum of the different hardwareAddress
					byte[] hardwareAddress = netInterface.getHardwareAddress();
					if (hardwareAddress != null) {
						int length = Math.min(bufferLength, hardwareAddress.length);
						for (int j = 0; j < length; j++) {
							// Byte-wise sum that wraps mod 256, so interface order does not
							// matter. Example: 0xF0 + 0x20 = 0x10.
							buffer[j] += hardwareAddress[j];
						}
						// The ID spans the longest address seen; with no usable interface it stays
						// 0.
						nbBytesFilled = Math.max(nbBytesFilled, length);
					}
				}
			}
		} catch (SocketException e) {
			// nothing to do
		}

		// force the size given by the property, repeating the bytes if it is longer
		Integer specifiedIdLength = Integer.getInteger(DeviceProperties.ID_LENGTH);
		// Null when the property is unset or not a decimal integer; the length is then left as
		// computed.
		if (specifiedIdLength != null) {
			int idLength = Math.min(specifiedIdLength, bufferLength);
			if (idLength > nbBytesFilled) {
				int sourceOffset = 0;
				// Repeats from the start: 6 bytes forced to 10 copies bytes 0..3 into 6..9. With
				// no address, zeros are repeated.
				while (nbBytesFilled < idLength) {
					buffer[nbBytesFilled] = buffer[sourceOffset];
					nbBytesFilled++;
					sourceOffset++;
				}
			} else if (idLength < nbBytesFilled) {
				nbBytesFilled = idLength;
			}
		}

		// at the end write a specific pattern to recognise this generated
		// uid
		if (bufferLength >= VIRTUAL_DEVICE_ID_PATTERN.length) {
			// The pattern replaces the last two bytes rather than being appended: a 6-byte address
			// keeps bytes 0..3.
			int patternOffset = nbBytesFilled - VIRTUAL_DEVICE_ID_PATTERN.length;

			if (patternOffset < 0) {
				// ensure that buffer was at least fill for pattern length
				patternOffset = 0;
				// With fewer than two bytes, the ID is just the pattern.
				nbBytesFilled = VIRTUAL_DEVICE_ID_PATTERN.length;
			}

			System.arraycopy(VIRTUAL_DEVICE_ID_PATTERN, 0, buffer, patternOffset, VIRTUAL_DEVICE_ID_PATTERN.length);
		}

		return nbBytesFilled;
	}
}
