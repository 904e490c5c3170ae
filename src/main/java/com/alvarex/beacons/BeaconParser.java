package com.alvarex.beacons;

import com.alvarex.basis.Utils;
import com.alvarex.basis.utils.LogUtils;

/**
 * Class responsible to parse the scan record and to extract all the necessary information needed to the BeaconService.
 *
 */
public class BeaconParser {
	private static byte[] beaconAdvertisingPattern = {(byte) 0x4c, (byte) 0x00, (byte) 0x02, (byte) 0x15};
	private static int uuidSize = 16;
	private static int majorSize = 2;
	private static int minorSize = 2;

	/**
	 * Looks for the pattern at offsets 0 to 5 and returns the index just past it. For example, a
	 * match at offset 5 returns 9.
	 */
	private static int getStartIndex(byte[] records) throws BeaconException {
		int startIndex = 0;
		boolean found = false;
		while (startIndex <= 5 && !found) {
			found = matches(records, startIndex, beaconAdvertisingPattern);
			if (found)
				startIndex += beaconAdvertisingPattern.length;
			else
				startIndex ++;
		}
		
		if (!found)
			throw new BeaconException(BeaconsErrors.DEVICE_IS_NOT_A_BEACON);
		else
			return startIndex;
	}
	
	private static boolean matches(byte[] input, int inputOffset, byte[] pattern) {
		if (input == null || pattern == null)
			return false;
		
		int patternSize = pattern.length;
		
		// minimum length needed to perform the comparison
		if (input.length <= inputOffset + patternSize)
			return false;
		
		boolean matches = true;
		for (int i=0; i<patternSize && matches; i++) {
			if (input[inputOffset+i] == pattern[i])
				matches = true;
			else
				matches = false;
		}
		
		return matches;
	}
	
	private static String extractPDUValues(byte[] records, int offset) {		
		// Reads two bytes as an unsigned big-endian number. Bytes 0x01 0x02 give "258".
		return String.valueOf((((records[offset] & 0xFF) * 256) + (records[offset+1] & 0xFF)));
	}
	
	/**
	 * Calculates the approximate distance between the device and the beacon
	 * @param txPower
	 * @param rssi
	 * @return
	 */
	protected static double calculateAccuracy(int txPower, double rssi) {
		// An rssi of 0 returns -1, which getBeaconRangeValue maps to ALL.
		if (rssi == 0) {
			return -1.0; // if we cannot determine accuracy, return -1.
		}

		// txPower -59 with rssi -59 gives ratio 1.0 and about 1.01. An rssi of -30 gives ratio
		// 0.508 and about 0.0011.
		double ratio = rssi*1.0/txPower;
		if (ratio < 1.0) {
			return Math.pow(ratio,10);
		}
		else {
			return (0.89976)*Math.pow(ratio,7.7095) + 0.111;
		}
	} 
	
	/**
	 * Return the object BeaconRange starting from the accuracy 
	 * @param accuracy that is about the distance between the device and the beacon
	 * @return
	 */
	private static BeaconRange getBeaconRangeValue(double accuracy) {
		// Negative means ALL, below 0.1 means IMMEDIATE, between 0.1 and 1.0 means NEAR, and
		// anything else means FAR.
		if ((accuracy*10.0) < 0.0)
			return BeaconRange.ALL;
		else if ((accuracy*10.0) < 1.0)
			return BeaconRange.IMMEDIATE;
		else if (((accuracy*10.0) > 1.0) && ((accuracy*10.0) < 10.0))
			return BeaconRange.NEAR;
		else
			return BeaconRange.FAR;
	}
	
	private static BeaconRange extractRange(byte[] records, int offset, int rssi) {
		int txPower = records[offset] & 0xFF; 
		// Beacons send back (as unsigned) a measurement of the distance at half a meter away. 
		// Anything over 127 is almost certainly a negative number.
		// let's make TX Power a real negative value just to be confusing.
		if (txPower > 127) {
			// A byte of 0xC5 reads as 197 and becomes -59.
			txPower -= 256;
		}

		double accuracy = calculateAccuracy(txPower, rssi);
		LogUtils.debug("BeaconService accuracy", Double.toString(accuracy));
		
		return getBeaconRangeValue(accuracy);
	}
	
	private static String formatUUID(String input) {
		// Expects at least 32 characters, grouped 8-4-4-4-12. Shorter input throws
		// StringIndexOutOfBoundsException.
		return input.substring(0, 8)+"-"+input.substring(8,12)+"-"+input.substring(12,16)+"-"+input.substring(16,20)+"-"+input.subSequence(20, 32);
	}
	
	/**
	 * 
	 * @param scanRecord is an array of bytes where meta data are stored 
	 * @param rssi is the relative signal strength of the beacon and it gives us an approximated idea of the distance between a device and the beacon
	 * @return a Beacon object which contains the meta-data extracted from the scanRecord itself
	 * @throws BeaconException
	 */
	public static Beacon parse(byte[] scanRecord, int rssi) throws BeaconException {
		// check for pre-conditions
		if (scanRecord == null || scanRecord.length < (uuidSize+majorSize+minorSize))
			throw new BeaconException(BeaconsErrors.INVALID_RECORD);
		
		int startIndex = getStartIndex(scanRecord);
		// Layout after the pattern is a 16-byte uuid, a 2-byte major, a 2-byte minor, then the tx
		// power byte.
		if (scanRecord.length <= (startIndex+uuidSize+majorSize+minorSize))
			throw new BeaconException(BeaconsErrors.INVALID_RECORD);
		
		Beacon beacon = new Beacon();
		beacon.setUuid(formatUUID(Utils.convert(scanRecord, startIndex, uuidSize)));
		beacon.setMajor(extractPDUValues(scanRecord, startIndex+uuidSize));
		beacon.setMinor(extractPDUValues(scanRecord, startIndex+uuidSize+majorSize));
		beacon.setRange(extractRange(scanRecord, startIndex+uuidSize+majorSize+minorSize, rssi));
		
		return beacon;
	}
}
