package d.a.e.d;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

// A simple pass-through contract where the input is the intent we launch, and we pass
// through the result intent without any parsing
public final class c_2 extends a {

    @Override
    public Intent a(Context context, Object input) {
        Intent intent = (Intent) input;
        // The value d returns is discarded. The intent launched is always the input object itself.
        d(context, intent);
        return intent;
    }

    public Intent d(Context context, Intent input) {
        return input;
    }

    @Override
    public ActivityResult c(int resultCode, Intent intent) {
        // The result code and intent are passed on unchanged, including a null intent.
        return new ActivityResult(resultCode, intent);
    }
}
