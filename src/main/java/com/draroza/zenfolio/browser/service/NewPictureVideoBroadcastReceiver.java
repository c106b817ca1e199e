/*
 * Broadcast receiver whose onReceive does nothing with the intents it receives.
 */
package com.draroza.zenfolio.browser.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NewPictureVideoBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
