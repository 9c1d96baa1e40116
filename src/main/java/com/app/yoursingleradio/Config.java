/*
 * Compile-time feature switch enabling auto play; being final, changing it needs a rebuild.
 */
package com.app.yoursingleradio;

public class Config {
    public static final boolean ENABLE_AUTO_PLAY = true;
}
