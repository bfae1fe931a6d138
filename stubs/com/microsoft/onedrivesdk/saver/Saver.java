// Stand-in for the OneDrive SDK (com.microsoft.onedrivesdk.saver.Saver), which no registry
// serves. OneDrive is a sign-in service reached through the OneDrive app; as the picker does, the
// saver hands the file to that app, else sends the user to a store that offers it, else tells the
// user that neither is there (the path taken here, where there is no client).
package com.microsoft.onedrivesdk.saver;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.microsoft.onedrivesdk.common.Client;

public final class Saver implements ISaver {
    private static final int SAVE_FILE_REQUEST_CODE = 0xF0F1;

    private final String appId;

    private Saver(String appId) {
        this.appId = appId;
    }

    public static ISaver createSaver(String appId) {
        return new Saver(appId);
    }

    @Override
    public void startSaving(Activity activity, String filename, Uri fileUri) {
        Intent saverIntent = Client.createOneDriveIntent("onedrive.intent.action.SAVER", appId);
        Intent androidMarketPlaceIntent = Client.createAndroidMarketPlaceIntent();
        Intent amazonMarketPlaceIntent = Client.createAmazonMarketPlaceIntent();
        if (Client.isAvailable(activity, saverIntent)) {
            saverIntent.putExtra("filename", filename);
            saverIntent.setData(fileUri);
            saverIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(saverIntent, SAVE_FILE_REQUEST_CODE);
        } else if (Client.isAvailable(activity, androidMarketPlaceIntent)) {
            activity.startActivity(androidMarketPlaceIntent);
        } else if (Client.isAvailable(activity, amazonMarketPlaceIntent)) {
            activity.startActivity(amazonMarketPlaceIntent);
        } else {
            Toast.makeText(activity, "Unable to start the OneDrive saver or device market place", Toast.LENGTH_LONG).show();
        }
    }
}
