/*
 * Checks BeaconParser.parse against scan records built in memory: record() lays out an iBeacon
 * frame for a chosen major and minor, and each test parses that frame, or a cut or shifted copy of
 * it, with a given signal strength. Parsed ids come back as decimal strings. Input that is refused
 * must raise a BeaconException whose message equals that of the expected BeaconsErrors value.
 */
package com.alvarex.beacons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeaconParserTest {
    static final String UUID = "F7826DA6-4FA2-4E98-8024-BC5B71E0893E";

    /**
     * A made-up scan record of an iBeacon: the flags, then the maker's data (4C 00 02 15), the
     * UUID, major, minor and the power measured at one metre (-59 dBm).
     */
    static byte[] record(int major, int minor) {
        // Thirty bytes in all: the nine-byte head at 0 to 8, the UUID at 9 to 24, major at 25 and
        // 26, minor at 27 and 28, and the power at 29.
        byte[] record = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        String hex = UUID.replace("-", "");
        // Each pair of hex digits of the dashless UUID becomes one byte.
        for (int i = 0; i < 16; i++) {
            record[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // Major and minor are written high byte first, so a minor of 258 becomes 0x01 then 0x02.
        record[25] = (byte) (major >> 8);
        record[26] = (byte) major;
        record[27] = (byte) (minor >> 8);
        record[28] = (byte) minor;
        record[29] = (byte) -59;
        return record;
    }

    @Test
    public void aRecordGivesTheBeaconsIdsWhereverItsPrefixStarts() throws Exception {
        Beacon beacon = BeaconParser.parse(record(100, 258), -50);
        assertEquals(UUID, beacon.getUuid());
        assertEquals("100", beacon.getMajor());
        assertEquals("258", beacon.getMinor());

        // Dropping the first five bytes leaves 25, with the maker's prefix at index 0 instead of
        // 5. A major of 65535 (bytes FF FF) must come back as "65535", not as a negative number.
        Beacon atStart = BeaconParser.parse(Arrays.copyOfRange(record(65535, 1), 5, 30), -50);
        assertEquals(UUID, atStart.getUuid());
        assertEquals("65535", atStart.getMajor());
    }

    @Test
    public void theSignalAgainstTheMeasuredPowerGivesTheRange() throws Exception {
        // The record's measured power is -59 dBm; against it, a signal of -30 must give IMMEDIATE,
        // -50 NEAR, -70 FAR, and a signal of 0 ALL.
        assertEquals(BeaconRange.IMMEDIATE, BeaconParser.parse(record(1, 1), -30).getRange());
        assertEquals(BeaconRange.NEAR, BeaconParser.parse(record(1, 1), -50).getRange());
        assertEquals(BeaconRange.FAR, BeaconParser.parse(record(1, 1), -70).getRange());
        assertEquals(BeaconRange.ALL, BeaconParser.parse(record(1, 1), 0).getRange());
    }

    @Test
    public void otherRecordsAreRefused() {
        refused(null, BeaconsErrors.INVALID_RECORD);
        // 19 bytes is refused as an invalid record; 30 zero bytes have the length but no prefix,
        // so they are refused as not a beacon.
        refused(new byte[19], BeaconsErrors.INVALID_RECORD);
        refused(new byte[30], BeaconsErrors.DEVICE_IS_NOT_A_BEACON);
        // A full record moved one byte later, with its prefix at 6, must be refused as not a
        // beacon, unlike the copy in the first test whose prefix sits at 0.
        byte[] late = new byte[31];
        System.arraycopy(record(1, 1), 0, late, 1, 30);
        refused(late, BeaconsErrors.DEVICE_IS_NOT_A_BEACON);
        // Cutting off the power byte leaves 29 bytes, which must be refused as invalid.
        refused(Arrays.copyOf(record(1, 1), 29), BeaconsErrors.INVALID_RECORD);
    }

    private static void refused(byte[] record, BeaconsErrors error) {
        try {
            BeaconParser.parse(record, -50);
            // fail throws an AssertionError, which the catch below does not take, so a parse that
            // succeeds fails the test.
            fail("parsed " + Arrays.toString(record));
        } catch (BeaconException e) {
            assertEquals(error.getMessage(), e.getMessage());
        }
    }
}
