/*
 * Holds start and end X and Y coordinates as four floats.
 */
package com.milavex.HTTPBEAN;

public class ARCDataBean {
    float startX;
    float endX;
    float startY;
    float endY;
}
