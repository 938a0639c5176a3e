/*
 * Carries one game message between players as a flat set of fields, created only through the
 * nested GameMessageBuilder. Each builder setter stores one value and returns the builder, so
 * calls can be chained, and build() copies every field into a new GameMessage. The message kind
 * travels as a plain int and is decoded into a MessageType whenever getType is called. Fields
 * never set on the builder keep Java defaults (0, false, null).
 */
package com.selrivio.threemenmorrisnew.common;

import java.util.HashMap;
import java.util.Map;

public class GameMessage {
    private int type;
    private String data;
    private String extra;
    private boolean flag;
    private int count;
    private String title;
    private boolean hidden;
    private String label;
    private int index;
    private int priority;
    private String sender;
    private String text;
    private int score;

    /**
     * Copies each builder field at construction, so changing the builder afterwards leaves this
     * message unchanged.
     */
    public GameMessage(GameMessageBuilder builder) {
        this.type = builder.type;
        this.sender = builder.sender;
        this.text = builder.text;
        this.data = builder.data;
        this.extra = builder.extra;
        this.score = builder.score;
        this.flag = builder.flag;
        this.count = builder.count;
        this.index = builder.index;
        this.title = builder.title;
        this.priority = builder.priority;
        this.hidden = builder.hidden;
        this.label = builder.label;
    }

    /**
     * Decodes the stored int on every call: type 2 gives MOVE_CALL, while an unset type of 0 or
     * any id outside 1 to 4 gives null.
     */
    public MessageType getType() {
        return MessageType.fromId(type);
    }

    /**
     * Priority is the one field that can be changed after the message is built.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getSender() {
        return sender;
    }

    public String getData() {
        return data;
    }

    public String getExtra() {
        return extra;
    }

    public boolean isFlag() {
        return flag;
    }

    public int getCount() {
        return count;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Kinds of message. The id is what GameMessage stores, and the lookup map built in the static
     * block turns it back into a constant.
     */
    public enum MessageType {
        FIRST_CALL(1, "First Call"),
        MOVE_CALL(2, "Move Call"),
        CHAT_MESSAGE(3, "Chat Message"),
        TOSS_RESULT(4, "Toss Result");

        private static final Map<Integer, MessageType> lookup = new HashMap<>();
        private final int id;
        private final String label;

        static {
            for (MessageType type : MessageType.values()) {
                lookup.put(type.id, type);
            }
        }

        MessageType(int id, String label) {
            this.id = id;
            this.label = label;
        }

        /**
         * Returns null for an id with no constant, as HashMap.get does for a missing key.
         */
        public static MessageType fromId(int id) {
            return lookup.get(id);
        }

        public int getId() {
            return id;
        }
    }

    public static class GameMessageBuilder {
        private int type;
        private String sender;
        private String text;
        private String data;
        private String extra;
        private int score;
        private boolean flag;
        private int count;
        private int index;
        private String title;
        private int priority;
        private boolean hidden;
        private String label;

        /**
         * Takes the raw id, so callers pass MessageType.getId() rather than the constant itself.
         */
        public GameMessageBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public GameMessageBuilder setText(String text) {
            this.text = text;
            return this;
        }

        public GameMessageBuilder setFlag(boolean flag) {
            this.flag = flag;
            return this;
        }

        /**
         * Each call creates a separate message from the builder's current values, so one builder
         * can produce several messages.
         */
        public GameMessage build() {
            return new GameMessage(this);
        }

        public GameMessageBuilder setCount(int count) {
            this.count = count;
            return this;
        }

        public GameMessageBuilder setSender(String sender) {
            this.sender = sender;
            return this;
        }


        public GameMessageBuilder setHidden(boolean hidden) {
            this.hidden = hidden;
            return this;
        }

        public GameMessageBuilder setIndex(int index) {
            this.index = index;
            return this;
        }

        public GameMessageBuilder setData(String data) {
            this.data = data;
            return this;
        }

        /**
         * Sets the same priority field that GameMessage.setPriority can later overwrite.
         */
        public GameMessageBuilder setPriorityValue(int priority) {
            this.priority = priority;
            return this;
        }

        public GameMessageBuilder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public GameMessageBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public GameMessageBuilder setLabel(String label) {
            this.label = label;
            return this;
        }
    }

}
