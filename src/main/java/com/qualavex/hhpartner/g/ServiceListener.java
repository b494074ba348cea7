package com.qualavex.hhpartner.g;

import com.qualavex.hhpartner.service.ChatMessage;

/**
 * Start, stop and error callbacks carry a ChatMessage; onMessage gets plain text.
 */
public interface ServiceListener { 
	
	public void onServiceStart(ChatMessage result);

	public void onMessage(String message);

	public void onServiceStop(ChatMessage result);

	public void onServiceError(ChatMessage result);

	public void onNewMessage(ChatMessage result);

}
