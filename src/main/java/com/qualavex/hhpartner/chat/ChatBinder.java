/*
 * Wraps a ChatService's PubNub client in an Android Binder so a bound client can chat over
 * channels. A chat message is published together with a separate GCM push payload. Subscribing
 * registers one ServiceListener for the channel and requests an initial page of history, and older
 * pages are fetched on demand. All PubNub calls are asynchronous, so results reach the per-channel
 * listeners from callbacks rather than through return values. connect must set a user before
 * subscribe will subscribe.
 */
package com.qualavex.hhpartner.chat;

import android.os.Binder;
import android.util.Log;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonParser;
import com.qualavex.hhpartner.g.JsonObjectListener;
import com.qualavex.hhpartner.g.ServiceListener;
import com.qualavex.hhpartner.location.PubNubHelper;
import com.qualavex.hhpartner.service.ChatMessage;
import com.qualavex.hhpartner.service.ChatService;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNPushType;
import com.pubnub.api.models.consumer.PNPublishResult;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.history.PNHistoryItemResult;
import com.pubnub.api.models.consumer.history.PNHistoryResult;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.pubnub.api.models.consumer.push.PNPushAddChannelResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.prefs.PreferenceStore;
import app.model.BaseItem;

/**
 * Binder that gives clients access to the ChatService. Listener lists are kept per channel in the
 * service's getChannelListeners() map.
 */
public class ChatBinder extends Binder {

	/**
	 * Tag for every log call here except the catch in publishMessage, which logs with an empty
	 * tag.
	 */
	public static String TAG = "ChatClient";
	private ChatService chatService;
	/**
	 * Receives onObjectLoaded(null) after each successfully processed loadMoreHistory page. It can
	 * be swapped through setListener.
	 */
	private JsonObjectListener listener;
	
	public ChatBinder(ChatService service, JsonObjectListener listener){
		chatService = service;
		this.listener = listener;
	}
	
	/**
	 * Makes two independent asynchronous publishes to the same channel: first the chat node
	 * through PubNubHelper, then the push map. An exception while building either one is logged
	 * and stops the rest of the method.
	 */
	public void publishMessage(final String channel, ChatMessage msg) {

		try {
			ObjectNode node = JsonNodeFactory.instance.objectNode();
			node.put("deviceTag", msg.getDeviceTag());
			// The sender uuid is taken from the PubNub configuration, not from the message.
			node.put("uuid", this.chatService.getPubNub().getConfiguration().getUuid());
			node.put("emoticon", "");
			node.put("from", msg.getFrom());
			// sentOn is sent as the number that getTime() returns, not as a formatted date.
			node.put("sentOn", msg.getSentOn().getTime());
			node.put("type", msg.getType());
			node.put("messageContent", msg.getMessageContent());
			
			PNCallback<PNPublishResult> pubCallback = new PNCallback<PNPublishResult>()
		     {
		         @Override
		         public void onResponse(PNPublishResult result, PNStatus status)
		         {
					String publishTimetoken = "";
					if (status.isError()) {
						Log.i(TAG, "PNPublishResult status was error");
					} else
						publishTimetoken = result.getTimetoken().toString();
					// Every listener registered for the channel gets the publish timetoken as a
					// string. It gets an empty string when publishing failed. A channel without a
					// listener list has no one to tell.
					if (ChatBinder.this.chatService.getChannelListeners().containsKey(channel))
						for (ServiceListener serviceListener : ChatBinder.this.chatService.getChannelListeners().get(channel))
							serviceListener.onMessagePublished(publishTimetoken);
		         }
		     };
		     
			PubNubHelper.publishMessage(this.chatService.getPubNub(), channel, node, pubCallback);
			
			// Push notification payload for GCM devices
			Map<String, Object> map = new HashMap<>();
			ObjectNode payload = JsonNodeFactory.instance.objectNode();
			ObjectNode params = JsonNodeFactory.instance.objectNode();
			params.put("message_content", msg.getMessageContent() );
			params.put("message_from", msg.getFrom() );
			// The payload carries the message's own channel field, while the publish below goes to
			// the channel argument.
			params.put("message_channel", msg.getChannel() );
			payload.put("data", params);
			// Serialising the Jackson node to text and parsing it with Gson stores a Gson tree
			// under "pn_gcm" instead of a Jackson node.
			map.put("pn_gcm", new JsonParser().parse(payload.toString()));
			
			// This entry has no "type" field, so the subscribe callback and both history loaders
			// skip it. Only the chat node above reaches listeners.
			this.chatService.getPubNub().publish().message(map).channel(channel).async(new PNCallback<PNPublishResult>()
					{
						@Override
						public void onResponse( PNPublishResult o, PNStatus status )
						{
							if ( status.isError() ) {
								Log.i(TAG, "payload publishing was error");
							} else {
								Log.i(TAG, "payload publishing was successful");
								Log.i(TAG, "payload: " + map.toString() );
							}
						}
					});
		} catch (Exception e) {
			Log.e("", "exception while publishing message", e);
		}
	}

	/**
	 * Subscribes only when a user is set and PubNub does not already list the channel. In that
	 * case it adds the listener and loads history. Push registration at the end runs in every
	 * case.
	 */
	public void subscribe(final String channel, ServiceListener listener) {
		if (this.chatService.isUserSet()) {
			boolean subscribed = false;

			for (String channelItem : this.chatService.getPubNub().getSubscribedChannels())
				if (channelItem.equals(channel)) {
					subscribed = true;
					break;
				}

			if (!subscribed) {
				try {
					SubscribeCallback callback = new SubscribeCallback()
					{
						 @Override
						 public void status( PubNub pubnub, PNStatus status )
						 {
							 
						 }
						 
					     @Override
					     public void message( PubNub pubnub, PNMessageResult message )
					     {
					    	 try {
					    		 Log.d(TAG,"received message on channel: " + channel);
						    	 // Only messages whose type is "chatmessage" reach the
						    	 // listeners. All other entries are dropped.
						    	 if (message.getMessage().getAsJsonObject().get("type") != null) {
						    		 if (message.getMessage().getAsJsonObject().get("type").getAsString().equals("chatmessage"))
						    		 {
										Log.i(TAG, "it was a chatmessage: " + message.getMessage().getAsJsonObject().get("type").getAsString());
						    			// The message is built from the payload plus its
						    			// timetoken, and the channel comes from the result rather
						    			// than the captured argument.
						    			ChatMessage chatMessage = ChatMessage.fromJson(message.getMessage(), message.getTimetoken());
						    			chatMessage.setChannel(message.getChannel());
						    			
											// The list is read at delivery time, so later
											// removeListener or unsubscribe calls take effect. An
											// exception here, including a missing list, is caught
											// below and drops the message.
											for (ServiceListener serviceListener : ChatBinder.this.chatService.getChannelListeners().get(channel)) {
						    			serviceListener.onNewMessage(chatMessage);
												
											}
						    		 }
					    	 	} else {
									Log.i(TAG, "it was NOT a chatmessage");
								}
								} catch (Exception ex) {
					    		 Log.e(TAG, "Exception while processing message", ex);
					    	 }
					     }
	
					     @Override
					     public void presence( PubNub pubnub, PNPresenceEventResult presence )
					     {
							 Log.i(TAG, "subscribeCallback presence was called");
					     }
					};

					PubNubHelper.subscribeToChannel(this.chatService.getPubNub(), channel, callback);
					List<ServiceListener> listeners = new ArrayList<ServiceListener>();
					if (this.chatService.getChannelListeners().containsKey(channel) == false) {
						listeners =  new ArrayList<ServiceListener>();
					} else {
						listeners = this.chatService.getChannelListeners().get(channel);
					}

					// The listener is added only to an empty list. After unsubscribe clears a
					// channel's list, the next subscribe adds its listener. A channel that already
					// has listeners keeps them and does not gain this one.
					if (listeners.isEmpty())
						listeners.add(listener);
					this.chatService.getChannelListeners().put(channel, listeners);
		
					// count 10 makes loadInitialHistory request 20 entries. Its returned list is
					// ignored because entries reach listeners through onHistoryMessage.
					this.loadInitialHistory(channel, 10);
				} catch (Exception e) {
					Log.e(TAG, "exception while adding subscription", e);
				}
			}
		} else {
			Log.i(TAG, "in subscribe, chatService was not connected");
		}

		// The device id is the stored FIREBASE_REGISTRATION_TOKEN preference. The current
		// FirebaseInstanceId token is used when the preference is absent, and that token is
		// fetched on every call because it is the default argument.
		this.chatService.getPubNub().addPushNotificationsOnChannels()
				.pushType(PNPushType.GCM)
				.channels(Collections.singletonList(channel))
				.deviceId(PreferenceStore.getPreferences().getString("FIREBASE_REGISTRATION_TOKEN", FirebaseInstanceId.getInstance().getToken()))
				.async(new PNCallback<PNPushAddChannelResult>() {
					@Override
					public void onResponse( PNPushAddChannelResult result, PNStatus status ) {
						if (status.isError()) {
							Log.i(TAG, "addPushNotification was error");
						}
					}
				});
		Log.i(TAG, "subscribe finished");
	}


	/**
	 * Returns the list at once, and the callback fills it later, so the caller may see it empty.
	 * It fetches count * 2 entries because each publishMessage call stores a typeless push entry
	 * beside the chat entry, and the filter below drops that entry.
	 */
	public List<ChatMessage> loadInitialHistory(final String channel, final int count) {

		final List<ChatMessage> result = new ArrayList<ChatMessage>();

		PNCallback<PNHistoryResult> callback = new PNCallback<PNHistoryResult>()

		{
			@Override
			public void onResponse(PNHistoryResult historyResult, PNStatus status) {
				if (!status.isError()) {
					try {
						Log.d(TAG, "successful loadInitialHistory call");
						List<PNHistoryItemResult> history = historyResult.getMessages();


						// Entries are kept in the order the result returns them, unlike
						// loadMoreHistory.
						for (int i = 0; i < history.size(); i++) {
							PNHistoryItemResult histItem = history.get(i);
							// The null check comes before getAsString. An entry that is not a JSON
							// object throws here, and the catch then abandons the whole page, so
							// no listener is called.
							if (histItem.getEntry().getAsJsonObject().get("type")!= null && histItem.getEntry().getAsJsonObject().get("type").getAsString().equals("chatmessage")) {
								ChatMessage chatMessage = ChatMessage.fromJson(histItem.getEntry(), histItem.getTimetoken());
								result.add(chatMessage);
							}
						}

						// With no list for the channel, nobody is notified, but result is still
						// filled.
						List<ServiceListener> listeners;
						if (!ChatBinder.this.chatService.getChannelListeners().containsKey(channel))
							listeners = new ArrayList<ServiceListener>();
						else
							listeners = ChatBinder.this.chatService.getChannelListeners().get(channel);

						// Each listener gets each message, and all listeners see a message before
						// the next one goes out.
						for (ChatMessage chatMessage : result)
							for (ServiceListener serviceListener : listeners)
								serviceListener.onHistoryMessage(chatMessage);
					} catch (Exception ex) {
						Log.e(TAG, "Exception processing loadInitialHistory", ex);
					}
				} else {
					Log.i(TAG, "status was error");
				}
			}
		};


		PubNubHelper.fetchHistory(this.chatService.getPubNub(), channel, callback, count * 2, false);
		Log.i(TAG, "loadInitialHistory finished");

		return result;
	}

	/**
	 * Fetches count * 2 entries starting at endTime, directly on the PubNub client. Listeners get
	 * onOlderHistoryMessage, and the JsonObjectListener is called only afterwards.
	 */
	public void loadMoreHistory(final String channel, long endTime, int count) {

			final List<ChatMessage> result = new ArrayList<ChatMessage>();

			PNCallback<PNHistoryResult> callback =  new PNCallback<PNHistoryResult>()

			{
				@Override
				public void onResponse( PNHistoryResult historyResult, PNStatus status )
				{

					if (!status.isError()) {
						try {
							Log.d(TAG, "successful load more loadInitialHistory call");

							List<PNHistoryItemResult> messages = historyResult.getMessages();

							// Walks the page from last to first, so listeners see entries in
							// reverse of the order returned, via onOlderHistoryMessage.
							for (int i = messages.size() - 1; i >= 0; i--) {
								PNHistoryItemResult histItem = messages.get(i);
                if (histItem.getEntry().getAsJsonObject().get("type") != null && histItem.getEntry().getAsJsonObject().get("type").getAsString().equals("chatmessage")) {

									ChatMessage chatMessage = ChatMessage.fromJson(histItem.getEntry(), histItem.getTimetoken());
									result.add(chatMessage);
								}
							}

							List<ServiceListener> listeners;
							if (!ChatBinder.this.chatService.getChannelListeners().containsKey(channel))
								listeners = new ArrayList<ServiceListener>();
							else
								listeners = ChatBinder.this.chatService.getChannelListeners().get(channel);

							for (ChatMessage chatMessage : result)
								for (ServiceListener serviceListener : listeners)
									serviceListener.onOlderHistoryMessage(chatMessage);

							// This call is skipped when the status is an error or processing
							// throws, so there is no completion signal in those cases.
							ChatBinder.this.listener.onObjectLoaded(null);
						} catch (Exception ex) {
							Log.e(ChatBinder.TAG, "Exception loading more loadInitialHistory", ex);
						}
					}   else {
						Log.i(TAG, "status was error");

					}

				}

			};
			// includeTimetoken(true) is required because ChatMessage.fromJson takes each entry's
			// timetoken.
			this.chatService.getPubNub().history().channel(channel).reverse(false).includeTimetoken(true).start(endTime).count(count * 2).async(callback);
		}

	/**
	 * Expects the channel to already have a list from subscribe. The key stays in the map even
	 * when its list becomes empty.
	 */
	public void removeListener(String channel, ServiceListener listener){
		this.chatService.getChannelListeners().get(channel).remove(listener);
	}

	/**
	 * Clears the list but keeps its key, and leaves the push registration in place. A channel
	 * without a list entry is not unsubscribed from PubNub.
	 */
	public void unsubscribe(String channel){
		Map<String, List<ServiceListener>> channelListeners = this.chatService.getChannelListeners();
		if (channelListeners.containsKey(channel)){
			channelListeners.get(channel).clear();
			PubNubHelper.unsubscribeFromChannel(this.chatService.getPubNub(), channel);
		}
	}
	
	/**
	 * Reports only whether the service has a user, not whether the network is connected.
	 */
	public boolean isConnected(){
		return this.chatService.isUserSet();
	}

	/**
	 * A null user leaves the current user unchanged, so connect(null) reports whether an earlier
	 * connect set one.
	 */
	public boolean connect(BaseItem user) {
    	if (user != null)
    		this.chatService.setCurrentUser(user);
		return this.chatService.isUserSet();
	}

	public void setListener(JsonObjectListener jsonObjectListener){
		this.listener = jsonObjectListener;
	}

}
