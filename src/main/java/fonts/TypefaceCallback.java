/*
 * Callback that receives the Typeface once a font request has loaded it.
 */
package fonts;

import android.graphics.Typeface;

/** Receives the Typeface that a font request has loaded. */
public interface TypefaceCallback {
    void onTypefaceLoaded(Typeface typeface);
}
