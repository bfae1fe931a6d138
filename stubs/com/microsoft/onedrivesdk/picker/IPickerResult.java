// Stand-in for the OneDrive SDK (com.microsoft.onedrivesdk.picker.IPickerResult), which no
// registry serves: the file the OneDrive picker returned. No caller reads it.
package com.microsoft.onedrivesdk.picker;

public interface IPickerResult {
}
