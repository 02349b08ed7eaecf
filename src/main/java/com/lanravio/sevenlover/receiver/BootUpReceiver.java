/*
 * Starts XmppService whenever this receiver gets a broadcast; the intent's action is never
 * checked, so any delivered broadcast triggers the start.
 */
package com.lanravio.sevenlover.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanravio.sevenlover.service.XmppService;

public class BootUpReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent intentService = new Intent(context, XmppService.class);
		context.startService(intentService);
	}

}
