package com.example.wmframwork.response;

import java.io.Serializable;

/**
 * Platform reply: a code (0 means success) and a data string.
 */
public class WenMaiResponse implements Serializable {

    public int code;
    public String data;
}
