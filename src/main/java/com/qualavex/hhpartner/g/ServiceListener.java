package com.qualavex.hhpartner.g;

import com.qualavex.hhpartner.service.ChatMessage;

/**
 * History, error and new-message callbacks carry a ChatMessage; onMessagePublished gets the
 * publish timetoken as text.
 */
public interface ServiceListener { 
	
	public void onOlderHistoryMessage(ChatMessage result);

	public void onMessagePublished(String timetoken);

	public void onHistoryMessage(ChatMessage result);

	public void onServiceError(ChatMessage result);

	public void onNewMessage(ChatMessage result);

}
