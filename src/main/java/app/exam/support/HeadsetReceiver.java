/*
 * A broadcast receiver that turns wired-headset plug events and Bluetooth ACL connection changes
 * into one listener call. The first argument tells Bluetooth events apart from wired ones.
 */
package app.exam.support;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reports wired headset plugs and Bluetooth connections during a recording.
 */
public class HeadsetReceiver extends BroadcastReceiver {

    public interface Listener {
        /**
         * @param maybeChange true for a Bluetooth connection change, which may or may not be a
         *                    headset; false for a wired headset plug event
         * @param headsetPluggedIn a headset was connected (true) or removed (false)
         */
        void onHeadsetChanged(boolean maybeChange, boolean headsetPluggedIn);
    }

    private final Listener listener;

    public HeadsetReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with no listener, intent or action are ignored.
        if (listener == null || intent == null || intent.getAction() == null) return;
        switch (intent.getAction()) {
            case Intent.ACTION_HEADSET_PLUG:
                // The "state" extra is 1 when a headset is plugged in. A missing extra defaults to
                // 0 and is reported as removed.
                listener.onHeadsetChanged(false, intent.getIntExtra("state", 0) == 1);
                break;
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                // Every ACL connection is reported as plugged in, whatever the device, which is
                // why maybeChange is true.
                listener.onHeadsetChanged(true, true);
                break;
            // A requested disconnect is reported the same way as a completed one.
            case BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED:
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                listener.onHeadsetChanged(true, false);
                break;
            // Other actions are ignored.
            default:
                break;
        }
    }
}
