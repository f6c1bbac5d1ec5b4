/*
 * Holds one reply of the message list: the messages and an unread count that is a field of its own
 * and is not derived from the messages' isreaded values.
 */
package com.dranonix.capucino.model;

import java.io.Serializable;
import java.util.List;

/**
 * The user's messages and how many are unread.
 */
public class MessageBean implements Serializable {

    private List<Message> list;
    private int unread_count;

    public List<Message> getList() {
        return list;
    }

    public int getUnread_count() {
        return unread_count;
    }

    /**
     * isreaded "2" marks a read message.
     */
    public static class Message implements Serializable {

        private String title;
        private String content;
        private String time;
        private String isreaded;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getTime() {
            return time;
        }

        /**
         * Kept as a string, so test it with equals against "2", not with a numeric comparison.
         */
        public String getIsreaded() {
            return isreaded;
        }
    }
}
