/*
 * Callback with no arguments that only signals that some work has finished.
 */
package com.qualavex.hhpartner.g;

public interface VoidListener
{
	public void onDone();
}
