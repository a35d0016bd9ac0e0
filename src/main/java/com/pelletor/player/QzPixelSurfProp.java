/*
 * Mutable holder for a surface's window size, x/y offset, z-order string and media slot. Values
 * are set through the constructor or setters and read back through getters. getPropString formats
 * all six for logging. The Z_ORDER_* and MEDIA_SLOT_* constants name expected zOrder and mediaSlot
 * values, though the setters accept any value.
 */
package com.pelletor.player;

public class QzPixelSurfProp {

	private int mWindowWidth = 0;
	private int mWindowHeight = 0;
	private int mXOffset = 0;
	private int mYOffset = 0;
	public static final String Z_ORDER_MEDIA_STR = "M";
	public static final String Z_ORDER_MEDIA_TOP_STR = "MT";
	private String mZOrder;
	
	/**
	 * MEDIA_SLOT_BOTTOM equals 0, which is also mMediaSlot's default.
	 */
	public static final int MEDIA_SLOT_BOTTOM = 0;
	public static final int MEDIA_SLOT_TOP = 1;
	private int mMediaSlot = 0;
	
	
	public QzPixelSurfProp(
		int windowWidth, 
		int windowHeight, 
		int xOffset, 
		int yOffset, 
		String zOrder,
		int mediaSlot) {
		
		mWindowWidth = windowWidth;
		mWindowHeight = windowHeight;
		mXOffset = xOffset;
		mYOffset = yOffset;
		mZOrder = zOrder;
		mMediaSlot = mediaSlot;	
		
	}
	
	public int getWindowWidth() {
		return mWindowWidth;
	}
	public int getWindowHeight() {
		return mWindowHeight;
	}
	public int getXOffset() {
		return mXOffset;
	}
	public int getYOffset() {
		return mYOffset;
	}
	public String getZOrder() {
		return mZOrder;
	}
	public int getMediaSlot() {
		return mMediaSlot;
	}
	
	public void setWindowWidth(int windowWidth) {
        mWindowWidth = windowWidth;
    }
    public void setWindowHeight(int windowHeight) {
        mWindowHeight = windowHeight;
    }
    public void setXOffset(int xOffset) {
        mXOffset = xOffset;
    }
    public void setYOffset(int yOffset) {
        mYOffset = yOffset;
    }
    public void setZOrder(String zOrder) {
        mZOrder = zOrder;
    }
    public void setMediaSlot(int mediaSlot) {
        mMediaSlot = mediaSlot; 
    }
    
    /**
     * Starts with a space so it can be appended to other text; a null zOrder prints as "null".
     */
    public String getPropString() {
        return " windowWidth: " + getWindowWidth() +
                " windowHeight: " + getWindowHeight() +
                " xOffset : " + getXOffset() +
                " yOffset: " + getYOffset() +
                " zOrder: " + mZOrder +
                " mediaSlot: " + mMediaSlot;
    }  
}
