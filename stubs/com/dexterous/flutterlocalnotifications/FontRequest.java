// Stand-in for the notification plug-in's font request, which holds the callback for its Typeface.
package com.dexterous.flutterlocalnotifications;

import fonts.TypefaceCallback;

public final class FontRequest {
    public TypefaceCallback callback;
}
