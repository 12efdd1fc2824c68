/*
 * A response that pairs a public success flag with a string payload.
 */
package com.fenrovan.yuki.entity;

public class ResponseJsonData {
    public boolean Success;
    public String Data;
}
