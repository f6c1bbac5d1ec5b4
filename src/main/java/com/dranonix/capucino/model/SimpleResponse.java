/*
 * Holds a serializable status and message as public fields; toLzyResponse copies both into a new
 * BaseRespone and leaves this object unchanged.
 */
package com.dranonix.capucino.model;

import java.io.Serializable;

public class SimpleResponse implements Serializable {
    private static final long serialVersionUID = -1477609349345966116L;
    public String status;
    public String msg;

    public BaseRespone toLzyResponse() {
        BaseRespone response = new BaseRespone();
        response.status = status;
        response.msg = msg;
        return response;
    }
}
