/*
 * Holds one message record parsed from a JSON object. The static factory getMessages fills the
 * five text fields and two integer flags through the setters, and the getters read them back. A
 * missing key or a non-integer flag makes the factory return null instead of a partly filled
 * object.
 */
package com.example.lion.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Messages extends BaseEntity {

    private  String messageId;

    private  String title;

    private  String content;

    private  String images;

    private  String messageTime;

    private  int isSystem;

    private  int isRead;

    public static Messages getMessages(JSONObject jsonObject) {
        Messages messages = null;
        try {
            messages=new Messages();
            // Appending an empty string turns every value into text, so a number becomes its
            // digits and a JSON null becomes the four-letter string "null" rather than a Java
            // null.
            messages.setMessageId(jsonObject.get("messageId")+"");
            messages.setTitle(jsonObject.get("title")+"");
            messages.setContent(jsonObject.get("content")+"");
            messages.setImages(jsonObject.get("images")+"");
            messages.setMessageTime(jsonObject.get("messageTime")+"");
            // getInt throws JSONException when the key is absent or its value cannot be read as an
            // int, and control then goes to the catch below.
            messages.setIsSystem(jsonObject.getInt("isSystem"));
            messages.setIsRead(jsonObject.getInt("isRead"));
        } catch (JSONException e) {
            e.printStackTrace();
            // Drops the half-filled object, so callers must check the result for null.
            messages = null;
        }
        return messages;
    }


    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }

    public int getIsSystem() {
        return isSystem;
    }

    public void setIsSystem(int isSystem) {
        this.isSystem = isSystem;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
