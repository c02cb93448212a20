/*
 * Subclasses the Firebase instance ID service without overriding any of its behaviour.
 */
package com.evnonex.android.fcm;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
}
