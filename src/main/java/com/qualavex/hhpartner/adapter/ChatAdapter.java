package com.qualavex.hhpartner.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.service.ChatMessage;

import app.model.BaseItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows chat messages: the current user's on the right in the sending bubble, everyone else's on
 * the left in a receiving bubble colored per sender.
 */
public class ChatAdapter extends ArrayAdapter<ChatMessage> {

	private BaseItem currentUser;
	/**
	 * Same list object handed to ArrayAdapter in the constructor, so changes made through this
	 * field change what getItem returns.
	 */
	private List<ChatMessage> messages;
	private List<Integer> colors;
	private ArrayList<String> senderKeys;

	public ChatAdapter(Context context, int resource, List<ChatMessage> objects,
			BaseItem userData) {
		super(context, resource, objects);
		messages = objects;
		currentUser = userData;

		int[] colorArray = context.getResources().getIntArray(
				R.array.chatWindowMessageColors);

		colors = new ArrayList<Integer>();
		for (int color : colorArray) {
			colors.add(color);
		}

		senderKeys = new ArrayList<String>();
		// add the current user first, so it takes the first color index
		String currentUserKey = currentUser.getFirstName() + " "
				+ currentUser.getLastName();
		// Key format is code, one space, label, and must match ChatMessage.getSender() exactly for
		// isFromCurrentUser to recognise the user.
		senderKeys.add(currentUserKey);
	}

	/**
	 * Exact, case-sensitive match against the same "code label" key built in the constructor.
	 */
	private boolean isFromCurrentUser(ChatMessage message) {
		String currentUserKey = currentUser.getFirstName() + " "
				+ currentUser.getLastName();
		return message.getSender().equals(currentUserKey);
	}

	public void addMessage(ChatMessage message) {
		// Inserted at position 0, so the newest message is always the first row.
		messages.add(0, message);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMessage message = getItem(position);

		// Recycled rows keep their old state, so every branch below resets background, gravity and
		// both avatars' visibility.
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(
					R.layout.item_chat_window_message, null);
		}

		// find message content
		TextView messageContent = (TextView) convertView
				.findViewById(R.id.chatWindowMessageContent);

		// find message timestamp
		TextView messageTimestamp = (TextView) convertView
				.findViewById(R.id.chatWindowMessageTimestamp);

		// find message sender
		TextView messageFrom = (TextView) convertView
				.findViewById(R.id.chatWindowMessageFrom);

		// find inner layout; attributes from this layout could be changed from
		// code
		LinearLayout innerLayout = (LinearLayout) convertView
				.findViewById(R.id.chatWindowMessageInnerLayout);

		// find outer layout
		LinearLayout outerLayout = (LinearLayout) convertView
				.findViewById(R.id.chatWindowMessageOuterLayout);

		// Any exception while binding is only printed, and the row is returned as far as it got.
		try {
			TextView avatar;
			TextView otherAvatar;

			if (this.isFromCurrentUser(message)) {

				avatar = (TextView) convertView
						.findViewById(R.id.chatWindowMessageAvatarRight);
				otherAvatar = (TextView) convertView
						.findViewById(R.id.chatWindowMessageAvatarLeft);

				// set background base on judgement of sender
				Drawable d = convertView.getResources().getDrawable(
						R.drawable.bubble_sending);
				innerLayout.setBackground(d);

				// set the position to right
				outerLayout.setGravity(Gravity.END);

			} else {
				avatar = (TextView) convertView
						.findViewById(R.id.chatWindowMessageAvatarLeft);
				otherAvatar = (TextView) convertView
						.findViewById(R.id.chatWindowMessageAvatarRight);

				// since message is from other people, so use drawable and set
				// different color according to sender
				Drawable d = null;
				d = convertView.getResources().getDrawable(
						R.drawable.bubble_receiving).mutate();
				if (d instanceof GradientDrawable) {
					GradientDrawable d2 = (GradientDrawable) d;
					// Index is the order in which a sender was first seen. Index 0 is the current
					// user, so other senders start at the second color; past the last color the
					// colors repeat.
					int index = colorIndexFor(message.getSender());
					int color = colors.get(index % colors.size());
					d2.setColor(color);
					innerLayout.setBackground(d2);
				} else {
					innerLayout.setBackground(d);
					Log.i("ChatAdapter",
							"background was set as d, not d2 b/c d is "
									+ d.getClass().toString());
				}

				// set the position to left
				outerLayout.setGravity(Gravity.START);

			}

			// set avatar view properties
			avatar.setVisibility(View.VISIBLE);
			// First character of the sender becomes the avatar letter. An empty sender throws here
			// and is caught below.
			avatar.setText(message.getSender().substring(0, 1));
			avatar.setBackground(convertView.getResources().getDrawable(
					R.drawable.bubble_avatar_icon));

			// set the message content
			String messageText = message.getText();
			messageContent.setText(messageText);

			// deal with the weight of inner layout: if the message is shorter
			// than 40 characters, wrap its content, else fill the row
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) innerLayout
					.getLayoutParams();
			// Under 40 characters the bubble wraps its text. From 40 on, width 0 with weight 1
			// fills the rest of the row, so 39 wraps and 40 fills.
			if (messageText.length() < 40) {
				layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				layoutParams.weight = 0;
			} else {
				layoutParams.width = 0;
				layoutParams.weight = 1;
			}
			innerLayout.setLayoutParams(layoutParams);

			messageFrom.setText(message.getSender());

			// set the message timestamp
			SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd, hh:mm a");
			// Abbreviated day and month with a 12-hour clock and AM/PM marker, in the default
			// locale and time zone.
			messageTimestamp.setText(sdf.format(message.getTimestamp()));

			// hide the avatar view on the other side
			otherAvatar.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	// return the color index according to the sender
	// if sender already in the senderKeys array, return the index of sender in
	// this list directly; if sender not in this list, add this sender to the
	// list and return the index
	public int colorIndexFor(String senderName) {
		// Senders are never added twice, so an index stays fixed for the adapter's lifetime.
		if (senderKeys.contains(senderName)) {
			return senderKeys.indexOf(senderName);
		} else {
			senderKeys.add(senderName);
			return senderKeys.size() - 1;
		}
	}

}
