/*
 * Names the HTTP 503 status so callers can refer to it.
 */
package com.renvato.liga1.connectivity;

public class BEResponseCode {
    public static final int SERVICE_NOT_AVAILABLE = 503;
}
