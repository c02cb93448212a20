// Stand-in for the User Messaging Platform (not rebuilt): consent is not required; the info update succeeds, ads may be requested, the form callback gets no error.
// ConsentForm: only its dismissal listener is used; no form is ever shown.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
