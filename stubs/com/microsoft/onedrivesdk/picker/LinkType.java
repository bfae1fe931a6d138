// Stand-in for the OneDrive SDK (com.microsoft.onedrivesdk.picker.LinkType), which no registry
// serves: the kind of link the picker asks the OneDrive app for.
package com.microsoft.onedrivesdk.picker;

public enum LinkType {
    DownloadLink,
    WebViewLink
}
