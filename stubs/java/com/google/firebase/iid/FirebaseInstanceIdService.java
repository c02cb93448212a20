// Stand-in for Firebase Instance ID (not rebuilt; the class is gone from current Firebase): an
// empty Service that binds to nothing.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
