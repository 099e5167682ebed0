package com.jalrato.qnews;

import android.view.View;

/** Profile screens, opened from the profile tab. */
public abstract class ProfileTestBase extends NewsTestBase {
    /** What Glide was last asked to show in the image view. */
    protected String picture(View parent, int imageId) {
        return String.valueOf(glideModel(parent.findViewById(imageId)));
    }

    /** Starts the app, signed in as the user unless null, on the profile tab. */
    protected View profileTab(String userId) {
        if (userId != null) {
            signIn(userId);
        }
        main = startApp(launcherIntent());
        bottomTab(R.id.profile);
        return main.findViewById(R.id.frame);
    }
}
