package com.mbridge.msdk.out;

/**
 * A stand-in of the Mintegral SDK's banner size (size type, width and height in dp); the stand-in's
 * view takes the size its layout params give it.
 */
public class BannerSize {

    public BannerSize(int sizeType, int width, int height) {
    }
}
