package ej.util;

import ej.duik.FrontPanelTitleProvider;

/**
 * {@link FrontPanelTitleDevice} is an implementation of the {@link FrontPanelTitleProvider} interface.
 * This implementation calls the {@link Device#getArchitectureName()} method, as well as the {@link Device#getId()} method,
 * and concatenates the two in a String.
 */
public class FrontPanelTitleDevice implements FrontPanelTitleProvider {

	/**
	 * {@inheritDoc}
	 * Returns the String result of the concatenation between the Architecture's name and its identifier,
	 * separated by a '-' character. The UID is rendered in lowercase hexadecimal, two characters per byte.
	 * <code><pre>Example:
	 * 		archName = Mock-2.4.8beta-ARM7
	 * 		id = {0xAB, 0xCE, 0x81, 0xB1, 0xEF, 0x42}
	 *			//FrontPanelTitleToken = Mock-2.4.8beta-ARM7-abce81b1ef42</pre></code>
	 */
	@Override
	public String provideFrontPanelTitleToken() {
		String architectureName = Device.getArchitectureName();
		// The cached array is only read here.
		byte[] id = Device.getId();
		String idString = toStringId(id, id.length);

		return architectureName + '-' + idString;
	}

	/**
	 * Converts the given Device Identifier to a hexadecimal String.
	 *
	 * @param id
	 *            the buffer to copy, must be non <code>null</code>
	 * @param idActualLength
	 *            the length to copy
	 * @return a String corresponding to the representation of the underlying UID
	 */
	private String toStringId(byte[] id, int idActualLength) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < idActualLength; i++) {
			byte b = id[i];
			// Without the mask, (byte) 0xAB is -85 and toHexString gives "ffffffab".
			int unsignedByte = b & 0xFF; // keep only the low 8 bits, to read b as unsigned
			// Pads to two digits: 0x05 becomes "05", not "5". Otherwise byte boundaries would be
			// lost.
			if (unsignedByte < 16) { // if b can be represented on 0-15,
				sb.append('0'); // add a 0 in front to align to length of bytes
			}
			// toHexString emits lowercase digits.
			sb.append(Integer.toHexString(unsignedByte));
		}
		return sb.toString();
	}
}
