/*
 * Single-method callback that receives a result of any type, possibly null.
 */
package com.cylevel.zenergy.utils;

public interface CompletionHandler {
    void handle(Object response);

}
