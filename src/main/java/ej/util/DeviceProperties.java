package ej.util;

/**
 * Contains the names of the Properties that can be used to override the values returned by the
 * {@link Device} class.
 */
@SuppressWarnings("javadoc")
public class DeviceProperties {

	/**
	 * Name of the property to override the name of the underlying Architecture.
	 * The property accepts any type of String as a value.
	 * <p>
	 * If the property is not set, {@link Device#getArchitectureName()} returns "VirtualDevice".
	 */
	public static final String ARCHITECTURE_NAME;

	/**
	 * Name of the property to override the Device Identifier.
	 * The property accepts a hexadecimal String as a value.
	 * <p>
	 * If the property is not set or not valid, the identifier is built from the physical network
	 * addresses of the Device: more details on {@link Device#getId()}.
	 */
	public static final String ID;

	/**
	 * Name of the property to force the length of the Device Identifier built from the network addresses.
	 * The property accepts an integer as a value.
	 * If it is smaller than the length of the built identifier, the identifier is cut down to this length.
	 * If it is bigger, the bytes of the identifier are repeated until it reaches this length.
	 * <p>
	 * In case this property is not set, then {@linkplain Device#getId() see Device Identifier's method documentation}.
	 */
	public static final String ID_LENGTH;

	/**
	 * Name of the property to override the version.
	 * The property accepts any type of String as a value.
	 * <p>
	 * If the property is not set, it defaults to the "java.version" property,
	 * and if even that one is not set, to "unknown".
	 */
	public static final String VERSION;

	static {
		// Read with System.getProperty, for example from -D options. Overrides
		// getArchitectureName.
		ARCHITECTURE_NAME = "s3.mock.device.architecture";
		// Parsed as hex. The ID is cached, so a change is only read after cleanDeviceIdCache.
		ID = "s3.mock.device.id";
		// Read with Integer.getInteger, so it must be decimal. Only used when the ID is built from
		// network addresses.
		ID_LENGTH = "s3.mock.device.id.length";
		// Falls back to "java.version", then "unknown".
		VERSION = "s3.mock.device.version";
	}
}
