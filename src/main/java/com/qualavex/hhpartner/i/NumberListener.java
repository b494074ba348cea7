/*
 * Callback that receives the phone number's display text whenever it changes.
 */
package com.qualavex.hhpartner.i;

public interface NumberListener
{
	public void onNumberChanged(String formattedNumber);
}
