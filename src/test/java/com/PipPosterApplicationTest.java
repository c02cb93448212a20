/*
 * Boots the application under Robolectric and checks what its startup leaves behind: the image
 * loader singleton initialised and held by the app, the analytics and default-preference statics
 * set, and the open-ad flag raised.
 */
package com;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PipPosterApplicationTest {

    @Test
    public void applicationSetsUpImageLoaderAnalyticsAndAds() {
        pipPosterApplication app = (pipPosterApplication) RuntimeEnvironment.getApplication();
        assertTrue(ImageLoader.getInstance().isInited());
        // Identity, not equality: the app's field must be that same singleton.
        assertTrue(app.imageLoader == ImageLoader.getInstance());
        assertNotNull(pipPosterApplication.firebaseAnalytics);
        assertNotNull(pipPosterApplication.defaultPreferences);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(pipPosterApplication.shouldShowOpenAd);
    }
}
