/*
 * Single-method callback that hands an Android Uri to its implementer.
 */
package com.qualavex.hhpartner.g;

import android.net.Uri;

public interface UriListener { 

	public void onUriReceived(Uri uri);

}
