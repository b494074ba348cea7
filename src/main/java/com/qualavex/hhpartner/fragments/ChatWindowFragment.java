/*
 * Shows the message list for one chat channel and publishes what the user types there. On attach
 * it binds ChatService; once the binder arrives, it connects as the given user if the service is
 * not yet connected and subscribes to the channel with a listener built in onCreate. That
 * listener's callbacks run on the main thread: a published message re-enables Send and clears the
 * input, history and new messages are appended, and older history is inserted on top while the
 * scroll position is kept. Scrolling to the top asks for ten more messages, and onDetach
 * unsubscribes and unbinds.
 */
package com.qualavex.hhpartner.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.adapter.ChatAdapter;
import com.qualavex.hhpartner.chat.ChatBinder;
import com.qualavex.hhpartner.g.JsonObjectListener;
import com.qualavex.hhpartner.g.UriListener;
import com.qualavex.hhpartner.service.ChatMessage;
import com.qualavex.hhpartner.g.ServiceListener;
import com.qualavex.hhpartner.service.ChatService;
import app.booking.Discount;
import app.model.BaseItem;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link UriListener} interface
 * to handle interaction events.
 * Use the {@link ChatWindowFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChatWindowFragment extends Fragment implements View.OnClickListener, JsonObjectListener {
    public static String TAG = "ChatWindowFragment";
    /**
     * Longer messages are refused in sendMessage with a toast.
     */
    public static int MAX_MESSAGE_LENGTH = 250;

    private ArrayList<ChatMessage> messages;
    private ChatAdapter messageAdapter;
    private ServiceConnection serviceConnection;

    private Button sendButton, speechButton, emojiButton;
    private EditText messageInput;
    private ListView messageList;
    private ChatBinder chatClient;
    private ServiceListener chatListener;
    private BaseItem user;
    /**
     * Set when a request for older messages goes out and cleared in onObjectLoaded, so the many
     * onScroll calls at the top send only one request at a time.
     */
    private boolean loadingHistory;
    private String channel;


    public ChatWindowFragment() {
    }

    /**
     * user and channel must be set before attach. onCreate hands user to the adapter, and the
     * service connection uses both. They also go in the arguments, which Android keeps when it
     * re-creates the fragment through the empty constructor, and onCreate reads them back then.
     */
    public static ChatWindowFragment newInstance(BaseItem user, String channel) {
        ChatWindowFragment fragment = new ChatWindowFragment();
        fragment.setChannel(channel);
        fragment.setUser(user);
        Bundle args = new Bundle();
        args.putString("channel", channel);
        // Stored as first name, last name and email; onCreate reads the array back by these
        // indexes, with the id kept apart.
        args.putStringArray("user", new String[]{user.getFirstName(), user.getLastName(), user.getEmail()});
        args.putInt("userId", user.getId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a UriListener makes attach fail.
        if (context instanceof UriListener) {
            UriListener fragmentInteractionListener = (UriListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement FragmentInteractionListener");
        }

        // A new connection is made on each attach, and onDetach must unbind this same object.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                chatClient = (ChatBinder) service;
                // Callbacks go to the fragment added under the tag "chat window", which must
                // implement JsonObjectListener for the cast. If this fragment is that one, its
                // onObjectLoaded is what clears loadingHistory.
                chatClient.setListener((JsonObjectListener) getFragmentManager().findFragmentByTag("chat window"));
                // The client connects only when the service has no connection yet, so an existing
                // connection is reused.
                if (!chatClient.isConnected()) {
                    chatClient.connect(user);
                    Log.i(TAG, "did chatClient.connect(currUser)");
                }
                // This uses the user and the chatListener set in onCreate, so the callback must
                // arrive after onCreate has run.
                chatClient.subscribe(channel, chatListener);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "disconnecting from service");
            }
        };

        Intent pubnubIntent = new Intent(getActivity(), ChatService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; false means the bind failed
        // and onServiceConnected will not be called.
        boolean didConnect = getActivity().bindService(pubnubIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        Log.i(TAG, "didConnect: " + String.valueOf(didConnect));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chatWindowSend:
                String message = messageInput.getText().toString();

                // Empty input is not sent, and the sender is the user's first and last name joined
                // by a space.
                if (message.length() != 0) {
                    sendMessage(message, this.user.getFirstName() + " " + this.user.getLastName());
                }

                // This exact text also publishes a fixed set of sample messages under several
                // sender names.
                if (message.equals("codewordfortesting")) {
                    sendMessage("test1", "Stephen Hawking");
                    sendMessage("testing a really long message testing a really long message" +
                            "testing a really long message testing a really long message", "Test User");
                    sendMessage("More testing more testing", "John Doe");
                    sendMessage("你好我叫小王", "小王");
                    sendMessage("我是从北京来的", "王伟");
                    sendMessage("testing if same person has same color", "Stephen Hawking");
                    sendMessage("More testing if same person has same color", "John Doe");
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // user is already set when the fragment came from newInstance. After Android re-creates it
        // through the empty constructor, the fields are empty, so the channel and a user with the
        // stored names, email and id are rebuilt from the arguments.
        if (user == null && getArguments() != null) {
            setChannel(getArguments().getString("channel"));
            String[] names = getArguments().getStringArray("user");
            setUser(new Discount(names[0], names[1], names[2], null, null));
            user.setIndex(getArguments().getInt("userId"));
        }
        messages = new ArrayList<>();
        // The adapter works on this same list and receives the user.
        messageAdapter = new ChatAdapter(getActivity(), R.layout.item_chat_window_message, messages, this.user);
        chatListener = new ServiceListener() {
            @Override
            public void onMessagePublished(String timetoken) {
                Log.d(TAG, "onMessagePublished was called");
                // Service callbacks go through runOnUiThread because views may only be changed on
                // the main thread, and getActivity() must still be non-null when a callback
                // arrives.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Undoes the disable done in sendMessage and clears the sent text.
                        sendButton.setEnabled(true);
                        messageInput.setText("");
                    }
                });
            }

            @Override
            public void onHistoryMessage(final ChatMessage message) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // NORMAL transcript mode scrolls to the new last row only when the list is
                        // already at the bottom.
                        messageList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
                        messageAdapter.add(message);
                    }
                });
            }

            @Override
            public void onNewMessage(final ChatMessage message) {
                Log.d(TAG, "received a message");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Messages for other channels, or without a channel, are ignored.
                        if (message.getChannel() != null && message.getChannel().equals(channel)) {
                            Log.i(TAG, "message and fragment: " + message.getChannel() + ", " + channel);
                            messageList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
                            messageAdapter.add(message);
                        }
                    }
                });
            }

            @Override
            public void onOlderHistoryMessage(final ChatMessage message) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Disabled so that rows inserted at the top do not pull the list to the
                        // bottom.
                        messageList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                        // Each call inserts one row above, so the row on screen moves down by one.
                        // getChildAt(0) needs at least one row on screen.
                        int currentPosition = messageList.getFirstVisiblePosition() + 1;
                        int top = messageList.getChildAt(0).getTop();
                        messageAdapter.addMessage(message);
                        // Example: first visible position 3 with its top at -12 px; after one
                        // insert that row is at position 4, and setSelectionFromTop(4, -12) puts
                        // it back where it was.
                        messageList.setSelectionFromTop(currentPosition, top);
                    }
                });
            }

            @Override
            public void onServiceError(ChatMessage message) {
            }
        };

        String newToken = FirebaseInstanceId.getInstance().getToken();
        Log.i(TAG, "newToken is " + newToken);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_chat_window, container, false);


        sendButton = (Button) rootView.findViewById(R.id.chatWindowSend);
        speechButton = (Button) rootView.findViewById(R.id.chatWindowSpeech);
        emojiButton = (Button) rootView.findViewById(R.id.chatWindowEmoji);
        messageInput = (EditText) rootView.findViewById(R.id.chatWindowEditText);
        messageList = (ListView) rootView.findViewById(R.id.chatWindowListView);
        messageList.setDivider(null);
        messageList.setDividerHeight(0);
        messageList.setAdapter(messageAdapter);
        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires only at the top, while no request is pending and the service is bound.
                if (firstVisibleItem == 0 && !loadingHistory && chatClient != null) {
                    // A list that fits on the screen does not trigger loading.
                    if (totalItemCount > visibleItemCount) {
                        Log.i(TAG, "reached top, should be calling loadInitialHistory now");
                        loadingHistory = true;
                        // Item 0 is the oldest row shown, and its time token bounds the request
                        // for the ten messages before it.
                        long toTime = messageAdapter.getItem(0).getTimeToken();
                        chatClient.loadMoreHistory(channel, toTime, 10);
                    }
                }
            }
        });

        sendButton.setOnClickListener(this);
        speechButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // chatClient is only set in onServiceConnected, so a fragment that leaves before the
        // service connected only unbinds.
        if (chatClient != null) {
            chatClient.removeListener(channel, chatListener);
            chatClient.unsubscribe(channel);
        }
        getActivity().unbindService(serviceConnection);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    public void sendMessage(String messageText, String uuid) {
        Log.i(TAG, "SendMessage was called, message was: " + messageText);

        // Empty text returns silently. Text of 251 characters or more shows a toast and is not
        // sent, so 250 is the largest length allowed.
        if (messageText.length() == 0) {
            return;
        }

        if (messageText.length() > MAX_MESSAGE_LENGTH) {
            Toast.makeText(getContext(), "Message too long (max " + String.valueOf(MAX_MESSAGE_LENGTH) + " characters)", Toast.LENGTH_SHORT).show();
            return;
        }

        // When the service is not bound yet or not connected, nothing is published, and Send
        // stays enabled.
        if (chatClient != null && chatClient.isConnected()) {
            // The message carries its platform, type, text, sender name, creation date and
            // channel; the channel field is what onNewMessage filters on.
            ChatMessage newMessage = ChatMessage.create();
            newMessage.setPlatform("android");
            newMessage.setType("chatmessage");
            newMessage.setText(messageText);
            newMessage.setSender(uuid);
            newMessage.setDate( new Date());
            newMessage.setChannel(channel);

            chatClient.publishMessage(channel, newMessage);
            // Send stays disabled until onMessagePublished re-enables it.
            sendButton.setEnabled(false);
        }
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setUser(BaseItem user) {
        this.user = user;
    }

    @Override
    public void onObjectLoaded(JSONObject jsonObject) {
        // Clearing this allows the next scroll to the top to request more history.
        loadingHistory = false;
        Log.i(TAG, "onSuccess: was called");
    }

    @Override
    public void onObjectUpdated(JSONObject jsonObject) {

    }
}
