package com.dn.upnorth;

public class Chat {

    private String chatWithName;

    public String getChatWithName() {
        return chatWithName;
    }

    public void setChatWithName(String chatWithName) {
        this.chatWithName = chatWithName;
    }
}
