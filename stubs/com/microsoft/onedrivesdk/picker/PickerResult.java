// Stand-in for the OneDrive SDK (com.microsoft.onedrivesdk.picker.PickerResult), which no registry
// serves: the picker's answer, kept as the extras the OneDrive app sent back.
package com.microsoft.onedrivesdk.picker;

import android.os.Bundle;

final class PickerResult implements IPickerResult {
    final Bundle extras;

    private PickerResult(Bundle extras) {
        this.extras = extras;
    }

    static IPickerResult fromBundle(Bundle extras) {
        return new PickerResult(extras);
    }
}
