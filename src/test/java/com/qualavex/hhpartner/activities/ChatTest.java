/*
 * Tests the reservation chat screen against a fresh server after sign-in, with ChatService bound
 * by hand and messages published through PubNub as the customer side would. Messages published
 * before ChatActivity opens must come back as history, later ones must arrive live, and the
 * driver's own sends must appear in the list too. All of them are read back by rendering each
 * adapter row and taking its content text. The other tests cover a refused long message, a channel
 * switch through a new Intent, per-sender bubble colours, a send before the service connects, and
 * recreation from saved state.
 */
package com.qualavex.hhpartner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.qualavex.hhpartner.Host;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.StandIn;
import com.qualavex.hhpartner.service.ChatService;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 46: the reservation chat through ChatService and the PubNub stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void server() throws Exception {
        StandIn.fresh();
        Host.signIn();
        // Android's part: bindService hands the app the binder of its own ChatService.
        ChatService service = Robolectric.buildService(ChatService.class).create().get();
        // Registers the binder for ChatService's component, so the app's bindService connects to
        // this instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ChatService.class), service.onBind(null));
    }

    @Test
    public void chatShowsHistorySendsAndReceives() throws Exception {
        // Published before the chat opens, so it can reach the screen only as history.
        Host.publish("900", message("Maria Lopez", "Are you on time?"));
        ChatActivity chat = Host.launch(ChatActivity.class, new Intent().putExtra("channel", "900"));
        Host.idleUntil(() -> shown(chat).contains("Are you on time?"));
        // The driver's own message must come back into the list after it is sent.
        send(chat, "Yes, 5 minutes");
        Host.idleUntil(() -> shown(chat).contains("Yes, 5 minutes"));
        // Published while the screen is open, so it arrives live.
        Host.publish("900", message("Maria Lopez", "Great, see you"));
        Host.idleUntil(() -> shown(chat).contains("Great, see you"));
    }

    @Test
    public void tooLongMessageIsRefused() {
        ChatActivity chat = Host.launch(ChatActivity.class, new Intent().putExtra("channel", "900"));
        Host.idleFor(300);
        // 251 characters, one over the 250 the toast names.
        String tooLong = new String(new char[251]).replace('\0', 'x');
        send(chat, tooLong);
        // Checked without idling: the refusal comes from the click itself.
        assertEquals("Message too long (max 250 characters)", ShadowToast.getTextOfLatestToast());
        Host.idleFor(500);
        // Half a second of idling would let a sent message come back; the text must still be
        // absent.
        assertFalse(shown(chat).contains(tooLong));
    }

    @Test
    public void newIntentSwitchesTheChatToTheOtherChannel() throws Exception {
        // History waits on channel 901 for the switch.
        Host.publish("901", message("John Smith", "Second trip here"));
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("channel", "900")).setup();
        // Lets the chat on 900 connect first, so the switch happens on a running screen.
        Host.idleFor(300);
        // Delivered to the same instance through onNewIntent, not to a new Activity.
        controller.newIntent(new Intent().putExtra("channel", "901"));
        ChatActivity chat = controller.get();
        Host.idleUntil(() -> shown(chat).contains("Second trip here"));
        assertEquals("Chat for Reservation #901", ((TextView) chat.findViewById(R.id.chatTopText)).getText().toString());
        send(chat, "On my way");
        Host.idleUntil(() -> shown(chat).contains("On my way"));
    }

    @Test
    public void eightOtherSendersShowTheirTextsInBubblesOfTheirOwnColour() throws Exception {
        List<String> texts = new ArrayList<>();
        // Eight different senders, each posting once, give eight history messages.
        for (int i = 1; i <= 8; i++) {
            Host.publish("900", message("Rider " + i, "Hello " + i));
            texts.add("Hello " + i);
        }
        ChatActivity chat = Host.launch(ChatActivity.class, new Intent().putExtra("channel", "900"));
        Host.idleUntil(() -> shown(chat).size() == 8);
        assertTrue(shown(chat).containsAll(texts));
        ListView list = chat.findViewById(R.id.chatWindowListView);
        GradientDrawable first = (GradientDrawable) list.getAdapter().getView(0, null, list).findViewById(R.id.chatWindowMessageInnerLayout).getBackground();
        GradientDrawable second = (GradientDrawable) list.getAdapter().getView(1, null, list).findViewById(R.id.chatWindowMessageInnerLayout).getBackground();
        // Rows 0 and 1 come from different senders, so their bubble backgrounds must differ in
        // colour.
        assertNotEquals(first.getColor(), second.getColor());
    }

    @Test
    public void aTapOnSendBeforeTheServiceConnectsLeavesTheMessageToSendAgain() {
        // Only create and start: the activity is not resumed, so the send below comes before the
        // service connection.
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("channel", "900")).create().start();
        ChatActivity chat = controller.get();
        send(chat, "Hello");
        // Resuming and idling let the bound service connect.
        controller.resume().visible();
        Host.idleFor(300);
        TextView input = chat.findViewById(R.id.chatWindowEditText);
        // The early send left the text in the input instead of clearing it.
        assertEquals("Hello", input.getText().toString());
        chat.findViewById(R.id.chatWindowSend).performClick();
        // The publish is confirmed: the text is cleared for the next message.
        Host.idleUntil(() -> input.getText().length() == 0);
    }

    @Test
    public void aChatRestoredFromItsSavedStateOpensAgain() {
        // The same Intent for both instances, so the restored one opens the same channel.
        Intent intent = new Intent().putExtra("channel", "900");
        ActivityController<ChatActivity> before = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        Host.idleFor(300);
        Bundle saved = new Bundle();
        // State is saved as Android does before destroying an Activity it may restore.
        before.saveInstanceState(saved).pause().stop().destroy();
        // Android brings the chat window back from the saved state before the screen puts its own in place.
        Robolectric.buildActivity(ChatActivity.class, intent).create(saved).start();
    }

    private static void send(ChatActivity chat, String text) {
        Host.type(chat, R.id.chatWindowEditText, text);
        chat.findViewById(R.id.chatWindowSend).performClick();
    }

    /** The texts of the bubbles the chat list shows. */
    private static List<String> shown(ChatActivity chat) {
        // Each row is built fresh through getView with no recycled view, so the texts follow the
        // adapter's current data.
        ListView list = chat.findViewById(R.id.chatWindowListView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.chatWindowMessageContent)).getText().toString());
        }
        return texts;
    }

    /** A chat message as the customer's app publishes it. */
    private static JsonObject message(String from, String text) {
        // Fields set as the customer's app sends them; only from and messageContent vary across
        // tests.
        JsonObject message = new JsonObject();
        message.addProperty("deviceTag", "ios");
        message.addProperty("uuid", "21");
        message.addProperty("emoticon", "");
        message.addProperty("from", from);
        message.addProperty("sentOn", System.currentTimeMillis());
        message.addProperty("type", "chatmessage");
        message.addProperty("messageContent", text);
        return message;
    }
}
