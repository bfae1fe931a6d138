// Stand-in for Google Play services (com.google.android.gms.common.api.Result), which no registry
// serves: the answer to a Google API call.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
