package com.microsoft.onedrivesdk.picker;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.microsoft.onedrivesdk.common.Client;

/**
 * Default implementation of IPicker
 */
public final class Picker implements IPicker {

    /**
     * Default request code used to activate the OneDrive file picker
     */
    private static final int PICK_FILE_REQUEST_CODE = 0xF0F0;

    /**
     * The app id passed to the OneDrive picker intent.
     */
    private String mAppId;

    /**
     * The request code that is being used for the picker.
     */
    private int mRequestCode;

    /**
     * Constructor used when generating a new object
     *
     * @param appId The string of the application id to use as part of the intent
     */
    private Picker(final String appId) {
        mAppId = appId;
        // Stays 0xF0F0 until setRequestCode replaces it.
        mRequestCode = PICK_FILE_REQUEST_CODE;
    }

    /**
     * Create a new IPicker with a default implementation
     *
     * @param appId The app id to use; must not be empty
     * @return IPicker object that can be used to select a file
     */
    public static IPicker createPicker(final String appId) {
        if(TextUtils.isEmpty(appId)) {
            // TextUtils.isEmpty is also true for null, so a null app id is rejected here too.
            throw new IllegalArgumentException("appId");
        }
        return new Picker(appId);
    }

    /**
     * returns the picker result from the activity result
     *
     * @param requestCode The request code for the activity intent
     * @param resultCode The result code for the activity intent
     * @param data The data passed back from the activity
     * @return The resulting picker result
     */
    @Override
    public IPickerResult getPickerResult(final int requestCode, final int resultCode, final Intent data){
        // A result for another request code, or one not marked RESULT_OK, yields null, so callers
        // must check for null.
        if(mRequestCode == requestCode && Activity.RESULT_OK == resultCode){
            return PickerResult.fromBundle(data.getExtras());
        }
        return null;
    }

    /**
     * Get the request code that is used for picker.
     *
     * @return The request code being used
     */
    @Override
    public int getRequestCode(){
        return mRequestCode;
    }

    /**
     * Configure the request code for the picker, used in the startActivityForResult() call.
     *
     * @param requestCode The request code to register
     */
    @Override
    public void setRequestCode(final int requestCode){
        // Set this before startPicking; changing it afterwards makes getPickerResult ignore the
        // pending result.
        mRequestCode = requestCode;
    }

    /**
     * Start the picker using the type of picker specified and the activity assigned.
     *
     * @param activity The activity to launch from
     * @param linkType The link type to request a link for
     */
    @Override
    public void startPicking(final Activity activity, final LinkType linkType){
        final Intent onedrivePickerIntent = Client.createOneDriveIntent("onedrive.intent.action.PICKER", mAppId);
        final Intent androidIntentPlaceIntent = Client.createAndroidMarketPlaceIntent();
        final Intent amazoneMarketplaceIntent = Client.createAmazonMarketPlaceIntent();
        // Tries the OneDrive app first, then the Android store, then the Amazon store, and shows a
        // toast if none is available.
        if(Client.isAvailable(activity, onedrivePickerIntent)){

            // Only the picker intent carries linkType; the store intents never receive it.
            onedrivePickerIntent.putExtra("linkType", linkType.toString());
            activity.startActivityForResult(onedrivePickerIntent, mRequestCode);
        }
        else if(Client.isAvailable(activity, androidIntentPlaceIntent)) {
            // The store fallbacks use startActivity, so no picker result ever comes back for them.
            activity.startActivity(androidIntentPlaceIntent);
        }
        else if(Client.isAvailable(activity, amazoneMarketplaceIntent)){
            activity.startActivity(amazoneMarketplaceIntent);
        }
        else {
            Toast.makeText(activity, "Unable to start the OneDrive picker or device market place", Toast.LENGTH_LONG).show();
        }
    }
}
