/*
 * One chat line: its text and whether AdaptadorChat aligns it to the start edge.
 */
package com.dravimex.unotaxi;

public class ChatMessage {
    public boolean left;
    public String message;

    public ChatMessage(boolean left, String message) {
        this.left = left;
        this.message = message;
    }
}
