/*
 * Checks the device natives the way the simulator's engine calls them, reading back what the
 * shared HIL singleton last flushed to the application. Before each test, the setup clears the
 * device properties and the cached ID and restarts the engine, so no test depends on another's
 * state. Several tests fill buffers with 0x55 to prove that bytes past the requested length stay
 * untouched. The idOf helper clears the ID cache before each read, so the property is parsed anew.
 */
package ej.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import com.is2t.hil.HIL;

/**
 * Calls {@link DeviceNatives} and {@link FrontPanelTitleDevice} as the simulator does, and reads what the engine
 * sent back to the application.
 */
public class DeviceTest {

	/**
	 * Expected last two bytes of any ID built when no usable hex ID property is set; only this
	 * tail is compared, not the bytes before it.
	 */
	private static final byte[] PATTERN = { 0x19, 0x66 };

	/**
	 * One engine for all tests, so its flushed content and stopped flag outlive a test; each test
	 * reads only after its own native call.
	 */
	private final HIL hil = HIL.getInstance();

	@Before
	public void clean() {
		System.clearProperty(DeviceProperties.ARCHITECTURE_NAME);
		System.clearProperty(DeviceProperties.ID);
		System.clearProperty(DeviceProperties.ID_LENGTH);
		System.clearProperty(DeviceProperties.VERSION);
		Device.cleanDeviceIdCache();
		// Clears the stopped flag left by the reboot and shutdown tests.
		hil.start();
	}

	@Test
	public void architectureIsPropertyOrDefault() {
		byte[] buffer = new byte[64];
		assertTrue(DeviceNatives.getArchitecture(buffer, buffer.length));
		assertArrayEquals(bytes("VirtualDevice\0"), hil.getFlushedContent());

		System.setProperty(DeviceProperties.ARCHITECTURE_NAME, "Mock-ARM7");
		DeviceNatives.getArchitecture(buffer, buffer.length);
		assertArrayEquals(bytes("Mock-ARM7\0"), hil.getFlushedContent());
	}

	@Test
	public void architectureIsCutToLength() {
		System.setProperty(DeviceProperties.ARCHITECTURE_NAME, "Mock-ARM7");
		byte[] buffer = filled(8);
		// A length of 5 keeps four characters plus the terminating zero, giving "Mock\0", and
		// buffer[5] keeps its 0x55.
		DeviceNatives.getArchitecture(buffer, 5);
		assertArrayEquals(bytes("Mock\0"), hil.getFlushedContent());
		assertEquals(0x55, buffer[5]);

		buffer = filled(8);
		// With length zero nothing is flushed and the whole buffer stays 0x55.
		DeviceNatives.getArchitecture(buffer, 0);
		assertEquals(0, hil.getFlushedContent().length);
		assertArrayEquals(filled(8), buffer);
	}

	@Test
	public void idIsReadFromProperty() {
		System.setProperty(DeviceProperties.ID, "0a1b2c");
		byte[] buffer = new byte[128];
		assertEquals(3, DeviceNatives.getId(buffer, buffer.length));
		assertArrayEquals(new byte[] { 0x0a, 0x1b, 0x2c }, hil.getFlushedContent());
	}

	@Test
	public void idFromPropertyIsPaddedAndCut() {
		// An odd digit count is padded with a leading zero: "abc" reads as "0abc", giving 0x0a and
		// 0xbc.
		assertArrayEquals(new byte[] { 0x0a, (byte) 0xbc }, idOf("abc"));

		// 300 digits would make 150 bytes, so the ID is cut to the 128-byte buffer; 0xff reads as
		// -1 as a signed byte.
		char[] digits = new char[300];
		Arrays.fill(digits, 'f');
		byte[] id = idOf(new String(digits));
		assertEquals(128, id.length);
		assertEquals(-1, id[127]);
	}

	@Test
	public void idIsBuiltWhenPropertyIsEmptyOrNotHex() {
		for (String value : new String[] { "", "0x12" }) {
			byte[] id = idOf(value);
			assertTrue(id.length >= PATTERN.length);
			assertArrayEquals(PATTERN, Arrays.copyOfRange(id, id.length - PATTERN.length, id.length));
		}
	}

	@Test
	public void builtIdLengthIsForced() {
		for (int length : new int[] { 3, 40 }) {
			System.setProperty(DeviceProperties.ID_LENGTH, Integer.toString(length));
			// Null leaves the ID property unset, as cleared before the test.
			byte[] id = idOf(null);
			assertEquals(length, id.length);
			assertArrayEquals(PATTERN, Arrays.copyOfRange(id, length - PATTERN.length, length));
		}
	}

	@Test
	public void idStaysCachedUntilCleaned() {
		assertArrayEquals(new byte[] { 0x0a }, idOf("0a"));
		System.setProperty(DeviceProperties.ID, "0b");
		byte[] buffer = new byte[8];
		// The cache was not cleaned, so the new "0b" property is not seen and the first byte is
		// still 0x0a.
		DeviceNatives.getId(buffer, buffer.length);
		assertEquals(0x0a, buffer[0]);
		assertArrayEquals(new byte[] { 0x0b }, idOf("0b"));
	}

	@Test
	public void idIsCutToLengthAndLeavesTheRest() {
		System.setProperty(DeviceProperties.ID, "0a1b2c");
		byte[] buffer = filled(8);
		assertEquals(2, DeviceNatives.getId(buffer, 2));
		assertArrayEquals(new byte[] { 0x0a, 0x1b, 0x55, 0x55 }, Arrays.copyOf(buffer, 4));

		buffer = filled(8);
		assertEquals(3, DeviceNatives.getId(buffer, buffer.length));
		// Three ID bytes fill an 8-byte buffer; the five after them keep 0x55, and only three
		// bytes are flushed.
		assertArrayEquals(new byte[] { 0x0a, 0x1b, 0x2c, 0x55, 0x55, 0x55, 0x55, 0x55 }, buffer);
		assertEquals(3, hil.getFlushedContent().length);
	}

	@Test
	public void versionFallsBackToJavaVersionThenUnknown() {
		String javaVersion = System.getProperty("java.version");
		byte[] buffer = new byte[64];
		try {
			System.setProperty(DeviceProperties.VERSION, "2.4.8");
			DeviceNatives.getVersion(buffer);
			assertArrayEquals(bytes("2.4.8\0"), hil.getFlushedContent());

			System.clearProperty(DeviceProperties.VERSION);
			DeviceNatives.getVersion(buffer);
			assertArrayEquals(bytes(javaVersion + "\0"), hil.getFlushedContent());

			System.clearProperty("java.version");
			DeviceNatives.getVersion(buffer);
			assertArrayEquals(bytes("unknown\0"), hil.getFlushedContent());
		} finally {
			// Restored even on failure, since later tests and the JVM read java.version.
			System.setProperty("java.version", javaVersion);
		}
	}

	@Test
	public void versionIsCutToBufferSize() {
		System.setProperty(DeviceProperties.VERSION, "2.4.8");
		DeviceNatives.getVersion(new byte[5]);
		// A 5-byte buffer holds four characters plus the terminating zero.
		assertArrayEquals(bytes("2.4.\0"), hil.getFlushedContent());
	}

	@Test
	public void rebootWarnsAndStops() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			DeviceNatives.reboot();
		} finally {
			// Restored in finally so a failing reboot does not leave output captured.
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("WARNING: reboot is unsupported"));
		assertTrue(hil.isStopped());
	}

	@Test
	public void shutdownStops() {
		assertFalse(hil.isStopped());
		DeviceNatives.shutdown();
		assertTrue(hil.isStopped());
	}

	@Test
	public void titleIsArchitectureAndHexId() {
		System.setProperty(DeviceProperties.ARCHITECTURE_NAME, "Mock-ARM7");
		System.setProperty(DeviceProperties.ID, "0a1bff");
		assertEquals("Mock-ARM7-0a1bff", new FrontPanelTitleDevice().provideFrontPanelTitleToken());
	}

	private byte[] idOf(String property) {
		// Null means keep whatever ID property is already set.
		if (property != null) {
			System.setProperty(DeviceProperties.ID, property);
		}
		Device.cleanDeviceIdCache();
		byte[] buffer = new byte[128];
		int length = DeviceNatives.getId(buffer, buffer.length);
		byte[] id = hil.getFlushedContent();
		// The count the native returns must match the number of bytes it flushed.
		assertEquals(length, id.length);
		return id;
	}

	private static byte[] filled(int size) {
		byte[] buffer = new byte[size];
		Arrays.fill(buffer, (byte) 0x55);
		return buffer;
	}

	private static byte[] bytes(String str) {
		return str.getBytes();
	}
}
