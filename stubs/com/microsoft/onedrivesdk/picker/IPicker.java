// Stand-in for the OneDrive SDK (com.microsoft.onedrivesdk.picker.IPicker), which no registry
// serves: the file picker that the given Picker implements.
package com.microsoft.onedrivesdk.picker;

import android.app.Activity;
import android.content.Intent;

public interface IPicker {
    IPickerResult getPickerResult(int requestCode, int resultCode, Intent data);

    int getRequestCode();

    void setRequestCode(int requestCode);

    void startPicking(Activity activity, LinkType linkType);
}
