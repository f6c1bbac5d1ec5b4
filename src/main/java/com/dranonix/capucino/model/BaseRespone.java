/*
 * Generic response envelope with public status, msg and a typed data payload; toString prints all
 * three fields, and data is printed through its own toString.
 */
package com.dranonix.capucino.model;

import java.io.Serializable;

public class BaseRespone<T> implements Serializable
{
    private static final long serialVersionUID = 5213230387175987834L;

    public String status;
    public String msg;
    public T data;

    @Override
    public String toString() {
        return "BaseRespone{" +
                "status='" + status + '\'' +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
