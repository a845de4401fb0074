package com.lanmetia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import static org.robolectric.Shadows.shadowOf;

/**
 * Android's part (named in robolectric.properties): the system drops a pending delivery to a receiver
 * that was unregistered after the send, where Robolectric still hands it on.
 */
@Implements(BroadcastReceiver.class)
public class ShadowRegisteredReceiver extends ShadowBroadcastReceiver {
    @RealObject
    private BroadcastReceiver self;

    @Implementation
    @Override
    protected void onReceive(Context context, Intent intent) {
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (registered.getBroadcastReceiver() == self) {
                super.onReceive(context, intent);
                return;
            }
        }
    }
}
