package com.calledor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-app broadcasts through LocalBroadcastManager; callbacks arrive on the main thread. Receivers
 * are kept per registering Context so a screen can drop all of its own at once.
 */
public class ReceiverUtil {

    private static ReceiverUtil util;

    private final Map<Context, List<BroadcastReceiver>> receivers = new HashMap<>();

    private ReceiverUtil() {
    }

    public static synchronized ReceiverUtil I() {
        if (util == null) {
            util = new ReceiverUtil();
        }
        return util;
    }

    public void registerReceiver(Context context, String action, final OnReceiverCallBackListener l) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                l.callBack(intent);
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
        List<BroadcastReceiver> list = receivers.get(context);
        if (list == null) {
            list = new ArrayList<>();
            receivers.put(context, list);
        }
        list.add(receiver);
    }

    /** Removes every receiver registered with context. */
    public void unregisterReceiver(Context context) {
        List<BroadcastReceiver> list = receivers.remove(context);
        if (list != null) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            for (BroadcastReceiver receiver : list) {
                manager.unregisterReceiver(receiver);
            }
        }
    }

    public void unregisterAllReceiver() {
        for (Context context : new ArrayList<>(receivers.keySet())) {
            unregisterReceiver(context);
        }
    }

    /** Sends action to the registered receivers (used for login as well as for phone binding). */
    public void sendBindPhoneReceiver(Context context, String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    public interface OnReceiverCallBackListener {
        void callBack(Intent intent);
    }
}
