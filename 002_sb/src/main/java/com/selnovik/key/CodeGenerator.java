package com.selnovik.key;

import java.security.SecureRandom;
import java.util.Random;

import sb.util.Base32;

/**
 * Helper class to generate registration and user codes.
 */
public class CodeGenerator
{
	/**
	 * User code key type
	 */
	public static final int CODE_TYPE_REGISTRATION = 0;

	/**
	 * Trial registration key type
	 */
	public static final int REG_KEY_TYPE_TRIAL = 0;

	/**
	 * Registration key type for Reader.
	 */
	public static final int REG_KEY_TYPE_READER = 1;

	/**
	 * Registration key type for Vanilla functionality.
	 */
	public static final int REG_KEY_TYPE_VANILLA = 2;

	/**
	 * Registration key type for Pro functionality.
	 */
	public static final int REG_KEY_TYPE_PRO = 3;

	/**
	 * A random number generator
	 */
	private final static Random random = new SecureRandom();

	/**
	 * Getter for the random number generator
	 * 
	 * @return the random number generator.
	 */
	public static Random getRandom()
	{
		return random;
	}

	public static String generateUserCode(String name, int order)
	{
		return CodeGenerator.generateRegistrationCode(CODE_TYPE_REGISTRATION,
				name, System.currentTimeMillis(), order);
	}

	/**
	 * Generates the user code
	 * 
	 * @return the user code
	 */
	public static String generateRegistrationCode(int codeKeyType,
			String userName, long date, long order)
	{
		String code = null;
		switch (codeKeyType)
		{
		case CODE_TYPE_REGISTRATION:
		{
			// Add the code identifier: UC - User Code
			String identifier = "UC";
			byte[] id = identifier.getBytes();

			// Next is the checksum value
			byte[] checksumValue = new byte[10];

			// Build the checksum value randomly
			getRandom().nextBytes(checksumValue);

			// Add the date
			byte[] dateArray = Base32.longToBytes(date);

			// Add the sequential order to make unique
			byte[] orderArray = Base32.longToBytes(order);

			// Add the user name
			byte[] nameArray = userName.getBytes();

			// Calculate the total size
			int totalSize = id.length + checksumValue.length + dateArray.length
					+ orderArray.length + nameArray.length;

			// Initialize the size array
			byte[] totalSizeBytes = Base32.intToBytes(totalSize);

			// Create the final array
			byte[] result = new byte[totalSizeBytes.length + totalSize];

			// Initialize the index to zero
			int index = 0;

			// Copy the size
			System.arraycopy(totalSizeBytes, 0, result, index,
					totalSizeBytes.length);
			index += totalSizeBytes.length;

			// Copy the ID
			System.arraycopy(id, 0, result, index, id.length);
			index += id.length;

			// Copy the checksum value
			System.arraycopy(checksumValue, 0, result, index,
					checksumValue.length);
			index += checksumValue.length;

			// Copy the date
			System.arraycopy(dateArray, 0, result, index, dateArray.length);
			index += dateArray.length;

			// Copy the order
			System.arraycopy(orderArray, 0, result, index, orderArray.length);
			index += orderArray.length;

			// Copy the name
			System.arraycopy(nameArray, 0, result, index, nameArray.length);
			index += nameArray.length;

			// Encode the result
			code = Base32.encode(result);
		}
			break;
		default:
			throw new IllegalArgumentException("Unknown Identifier: "
					+ codeKeyType);
		}

		return code;
	}

	public static long getRegistrationDate(String regCode)
	{
		long date = 0;

		byte[] content = Base32.decode(regCode);

		// get user size
		byte[] sizeArray = new byte[4];
		System.arraycopy(content, 0, sizeArray, 0, 4);

		// Calculate the total user size
		Base32.bytesToInt(sizeArray);

		// get identifier
		byte[] id = new byte[2];
		System.arraycopy(content, 2, id, 0, 2);

		// skip size (4), identifier (2) and checksum value (10)
		int index = 16;

		byte[] dateArray = new byte[8];
		System.arraycopy(content, index, dateArray, 0, dateArray.length);

		date = Base32.bytesToLong(dateArray);

		return date;
	}

	public static long getRegistrationOrder(String regCode)
	{
		long order = 0;

		byte[] content = Base32.decode(regCode);

		// get user size
		byte[] sizeArray = new byte[4];
		System.arraycopy(content, 0, sizeArray, 0, 4);

		// Calculate the total user size
		Base32.bytesToInt(sizeArray);

		// get identifier
		byte[] id = new byte[2];
		System.arraycopy(content, 2, id, 0, 2);

		// skip size (4), identifier (2), checksum (10) and date (8)
		int index = 24;

		byte[] orderArray = new byte[8];
		System.arraycopy(content, index, orderArray, 0, orderArray.length);
		order = Base32.bytesToLong(orderArray);

		return order;
	}

	public static String getUserName(String regCode)
	{
		String userName = "";

		byte[] content = Base32.decode(regCode);

		// get user size
		byte[] sizeArray = new byte[4];
		System.arraycopy(content, 0, sizeArray, 0, 4);

		// Calculate the total user size
		int totalUserSize = Base32.bytesToInt(sizeArray);

		// get identifier
		byte[] id = new byte[2];
		System.arraycopy(content, 2, id, 0, 2);

		// skip size (4), identifier (2), checksum (10), date (8) and order (8)
		int index = 32;

		byte[] nameArray = new byte[totalUserSize - index + 4];

		// get string size
		System.arraycopy(content, index, nameArray, 0, nameArray.length);
		index += nameArray.length;

		userName = new String(nameArray);

		return userName;
	}
}
