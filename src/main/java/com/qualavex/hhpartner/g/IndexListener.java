/*
 * Callback interface that reports a chosen position as an int index.
 */
package com.qualavex.hhpartner.g;

public interface IndexListener {

	public void onSelected(int index);	
}
