package com.samsung.android.sbrowser.ext;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.samsung.android.sbrowser.ext.clientservice.T2TTranslator;

import java.util.ArrayList;

/**
 * ExClientService - the service a browser binds to. It owns the T2TTranslator, hands it to the
 * caller through a local Binder and sends each result back as a broadcast under the call's id.
 */
public class ExClientService extends Service {

    public static final String ACTION_RESULT = "com.samsung.android.sbrowser.ext.RESULT";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_PARAMS = "params";

    private T2TTranslator translator = null;

    public class LocalBinder extends Binder {
        public T2TTranslator getTranslator() {
            return translator;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        translator = new T2TTranslator(this, this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public void broadcastResult(String id, ArrayList<String> params) {
        Intent intent = new Intent(ACTION_RESULT);
        intent.putExtra(EXTRA_ID, id);
        intent.putStringArrayListExtra(EXTRA_PARAMS, params);
        sendBroadcast(intent);
    }
}
