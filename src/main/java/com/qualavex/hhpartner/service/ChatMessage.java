/*
 * Holds one chat message, built either through the setters or with fromJson from a JSON message
 * body and its time token. Several accessors are aliases of one field: getFrom and getSender read
 * the sender, getText and getMessageContent the text, getTimestamp and getSentOn the date, and
 * setPlatform writes deviceTag.
 */
package com.qualavex.hhpartner.service;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Date;

/**
 * One chat message on a PubNub channel. The platform is sent as "deviceTag", the text as
 * "messageContent", the sender as "from" and the date as "sentOn" in milliseconds.
 */
public class ChatMessage {
    private String channel;
    private String deviceTag;
    private String from;
    private String messageContent;
    private String type;
    private Date sentOn;
    /**
     * Only fromJson sets it; messages made by create keep 0.
     */
    private long timeToken;

    public static ChatMessage create() {
        return new ChatMessage();
    }

    /**
     * Reads back the fields ChatBinder.publishMessage writes. The channel is not part of the JSON
     * and stays null.
     */
    public static ChatMessage fromJson(JsonElement json, Long timetoken) {
        // getAsJsonObject throws when json is not an object, and all five keys must be present,
        // because JsonObject.get returns null for a missing key and the getAs call after it then
        // throws.
        JsonObject object = json.getAsJsonObject();
        ChatMessage message = new ChatMessage();
        message.deviceTag = object.get("deviceTag").getAsString();
        message.from = object.get("from").getAsString();
        // sentOn is read as milliseconds since the epoch, which is what the Date constructor
        // takes.
        message.sentOn = new Date(object.get("sentOn").getAsLong());
        message.type = object.get("type").getAsString();
        message.messageContent = object.get("messageContent").getAsString();
        // The Long is unboxed here, so a null time token throws.
        message.timeToken = timetoken;
        return message;
    }

    public String getChannel() {
        return this.channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDeviceTag() {
        return this.deviceTag;
    }

    public void setPlatform(String platform) {
        this.deviceTag = platform;
    }

    public String getFrom() {
        return this.from;
    }

    public String getSender() {
        return this.from;
    }

    public void setSender(String sender) {
        this.from = sender;
    }

    public String getMessageContent() {
        return this.messageContent;
    }

    public String getText() {
        return this.messageContent;
    }

    public void setText(String text) {
        this.messageContent = text;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getSentOn() {
        return this.sentOn;
    }

    public Date getTimestamp() {
        return this.sentOn;
    }

    public void setDate(Date date) {
        this.sentOn = date;
    }

    public long getTimeToken() {
        return this.timeToken;
    }
}
