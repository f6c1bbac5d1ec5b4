/*
 * Pairs an int type_code with an untyped message, so receivers must check type_code before casting
 * message. The no-argument constructor leaves type_code at 0 and message null.
 */
package com.dranonix.capucino.model;

public class MessageEvent
{
    private int type_code;

    public MessageEvent(){}
    public MessageEvent(int type_code) {
        this.type_code = type_code;
    }

    public MessageEvent(int type_code, Object message) {
        this.type_code = type_code;
        this.message = message;
    }

    public int getType_code() {
        return type_code;
    }

    public void setType_code(int type_code) {
        this.type_code = type_code;
    }

    private Object message;

    public Object getMessage() {
        return message;
    }

    public void setMessage(Object message) {
        this.message = message;
    }
}
