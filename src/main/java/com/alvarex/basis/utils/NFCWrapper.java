package com.alvarex.basis.utils;

import android.app.Activity;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.util.Pair;

import java.nio.charset.Charset;
import java.util.List;

/**
 * Offers the given fields to an NFC reader while the activity is in front: one NDEF record per
 * field, of the external type "package:key" with the value as UTF-8. Does nothing on a device
 * without NFC.
 */
public class NFCWrapper {

	private final Activity activity;
	private final NfcAdapter nfcAdapter;
	private final NdefMessage message;

	public NFCWrapper(Activity activity, List<Pair<String, String>> fields) {
		this.activity = activity;
		this.nfcAdapter = NfcAdapter.getDefaultAdapter(activity);

		NdefRecord[] records = new NdefRecord[fields.size()];
		for (int i = 0; i < records.length; i++) {
			Pair<String, String> field = fields.get(i);
			String value = field.second == null ? "" : field.second;
			records[i] = NdefRecord.createExternal(activity.getPackageName(), field.first, value.getBytes(Charset.forName("UTF-8")));
		}
		this.message = new NdefMessage(records);
	}

	@SuppressWarnings("deprecation")
	public void onActivityResume() {
		if (nfcAdapter != null) {
			nfcAdapter.enableForegroundNdefPush(activity, message);
		}
	}

	@SuppressWarnings("deprecation")
	public void onActivityPause() {
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundNdefPush(activity);
		}
	}
}
