// Stand-in for the OneDrive SDK (com.microsoft.onedrivesdk.common.Client), which no registry
// serves: builds the intents for the OneDrive app and the stores that offer it, and tells whether
// an app on the device answers one. Without the OneDrive app (as here) nothing answers, and the
// picker and saver take their "no client" path.
package com.microsoft.onedrivesdk.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class Client {
    public static final String ONEDRIVE_PACKAGE = "com.microsoft.skydrive";

    public static Intent createOneDriveIntent(String action, String appId) {
        Intent intent = new Intent(action);
        intent.setPackage(ONEDRIVE_PACKAGE);
        intent.putExtra("appId", appId);
        return intent;
    }

    public static Intent createAndroidMarketPlaceIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ONEDRIVE_PACKAGE));
    }

    public static Intent createAmazonMarketPlaceIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + ONEDRIVE_PACKAGE));
    }

    public static boolean isAvailable(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
