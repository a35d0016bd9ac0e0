package com.amazon.ssmsys.networksystemadvisor.accessibility;

import android.view.View;

public abstract class AccessibilityOverlay {

    protected String mSpeedTestString = "";

    protected String mFixButtonString = "";

    protected String mDefaultString = "";

    protected int mDelay = 100;

    private final View mView;

    public AccessibilityOverlay(View view) {
        mView = view;
    }


    public enum VisibleComponent {
        SPEED_TEST_BUTTON,
        FIX_BUTTON,
        DEFAULT
    }

    /**
     * Returns the Accessibility text to announce.
     * The text to announce varies depending on how the user navigates to the accessibility components.
     *
     * @param component The new component that the screen reader has moved to
     * @return The accessibility string to announce
     */
    public String getAccessibilityString(VisibleComponent component) {
        if (component == VisibleComponent.SPEED_TEST_BUTTON){
            return mSpeedTestString;
        } else if (component == VisibleComponent.FIX_BUTTON) {
            return mFixButtonString;
        }
        return mDefaultString;
    }

    /**
     * Returns the delay in milliseconds that this view should wait before announcing the text.
     *
     * @return A delay value in milliseconds
     */
    public int getDelay() {
        return mDelay;
    }

    public int getViewId() {
        return mView.getId();
    }

    /**
     * Sets the focus listener for a given view
     *
     * @param listener Focus listener to be called when this views focus changes
     */
    public void setListener(View.OnFocusChangeListener listener) {
        mView.setOnFocusChangeListener(listener);
    }
}
