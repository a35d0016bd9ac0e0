/*
 * Supplies screen-reader announcement text for the main screen's views, one AccessibilityOverlay
 * subclass per tracked view. Each constructor resolves the overlay's three strings from string
 * resources (text when arriving from the speed test button, from the fix button, or from anywhere
 * else), so the text is fixed once the overlay is built. Callers then pick one string with
 * getAccessibilityString based on the component the reader moved from, and wait getDelay
 * milliseconds before announcing it. Most overlays keep the inherited 100 ms delay; only the title
 * overlay changes it.
 */
package com.amazon.ssmsys.networksystemadvisor.accessibility;

import android.content.res.Resources;
import android.view.View;

import com.amazon.ssmsys.R;

/**
 * Util that contains overlays used to announce accessibility text.
 * Accessibility text announcements are categorized by UI element and previous node in Accessibility navigation.
 * <p>
 * Tracked objects:
 * - Speed test button
 * - Fix button
 * - Advanced button
 * - Title
 * - Network Status
 * - Internet Status
 * - Network Speed Results
 * - Network Recommendation title
 * - Network Recommendations
 * <p>
 */
public class AccessibilityUtil {

    /**
     * Overlay for the speed test button
     */
    public static class SpeedTestButtonComponent extends AccessibilityOverlay {
        /**
         * The speed test button announces the same text whatever it was reached from, so all three
         * strings share one value: the shared button navigation format filled with the "left"
         * resource.
         */
        public SpeedTestButtonComponent(View view, Resources resources) {
            super(view);
            mSpeedTestString = String.format(resources.getString(R.string.text_fix_speed_test_button_nav),resources.getString(R.string.text_left));
            mFixButtonString = mSpeedTestString;
            mDefaultString = mSpeedTestString;
        }
    }

    /**
     * Overlay for the fix button
     */
    public static class FixButtonComponent extends AccessibilityOverlay {
        /**
         * Same pattern as the speed test button: one format, filled here with the "right"
         * resource, reused for all three navigation contexts.
         */
        public FixButtonComponent(View view, Resources resources) {
            super(view);
            mSpeedTestString = String.format(resources.getString(R.string.text_fix_speed_test_button_nav),resources.getString(R.string.text_right));
            mFixButtonString = mSpeedTestString;
            mDefaultString = mSpeedTestString;
        }
    }

    /**
     * Overlay for the Advanced button
     */
    public static class AdvancedButtonComponent extends AccessibilityOverlay {
        public AdvancedButtonComponent(View view, Resources resources) {
            super(view);
            // The advanced button's format gets a suffix naming the button the user came from; the
            // suffix resource differs for the speed test and fix button cases.
            mSpeedTestString = String.format(resources.getString(R.string.text_adv_button_nav),resources.getString(R.string.text_nav_to_speed_test_button));
            mFixButtonString = String.format(resources.getString(R.string.text_adv_button_nav), resources.getString(R.string.text_nav_to_fix_button));
            // With no previous button to mention, the placeholder is filled with empty text so the
            // format still yields a complete sentence.
            mDefaultString = String.format(resources.getString(R.string.text_adv_button_nav),"");
        }
    }

    /**
     * Overlay for the Title view
     */
    public static class TitleComponent extends AccessibilityOverlay {
        public TitleComponent(View view, Resources resources) {
            super(view);
            mSpeedTestString = resources.getString(R.string.text_main_speedtest_button_navigation);
            mFixButtonString = resources.getString(R.string.text_main_fix_button_navigation);
            mDefaultString = resources.getString(R.string.text_main_navigation);
            // The title waits 5000 ms before announcing, instead of the 100 ms inherited from
            // AccessibilityOverlay.
            mDelay = 5000;
        }
    }

    /**
     * Overlay for the network status view
     */
    public static class NetworkStatusComponent extends AccessibilityOverlay {
        /**
         * From here on each overlay gets a separate resource string per navigation context rather
         * than one shared, formatted string.
         */
        public NetworkStatusComponent(View view, Resources resources) {
            super(view);
            mSpeedTestString = resources.getString(R.string.text_network_status_speedtest_button_nav);
            mFixButtonString = resources.getString(R.string.text_network_status_fix_button_nav);
            mDefaultString = resources.getString(R.string.text_network_status_nav);
        }
    }

    /**
     * Overlay for the internet status view
     */
    public static class InternetStatusComponent extends AccessibilityOverlay {
        /**
         * Three separate resource strings for the internet status view, one per navigation
         * context.
         */
        public InternetStatusComponent(View view, Resources resources) {
            super(view);
            mSpeedTestString = resources.getString(R.string.text_internet_status_speedtest_button_nav);
            mFixButtonString = resources.getString(R.string.text_internet_status_fix_button_nav);
            mDefaultString = resources.getString(R.string.text_internet_status_nav);
        }
    }

    /**
     * Overlay for the speed results view
     */
    public static class NetworkSpeedComponent extends AccessibilityOverlay {
        /**
         * Three separate resource strings for the speed results view; the delay stays at the
         * inherited 100 ms.
         */
        public NetworkSpeedComponent(View view, Resources resources) {
            super(view);
            mSpeedTestString = resources.getString(R.string.text_speed_test_results_speedtest_button_nav);
            mFixButtonString = resources.getString(R.string.text_speed_test_results_fix_button_nav);
            mDefaultString = resources.getString(R.string.text_speed_test_results_nav);
        }
    }

    /**
     * Overlay for the recommendation title view
     */
    public static class RecommendationTitleComponent extends AccessibilityOverlay {
        /**
         * Recommendation title text comes from three resources whose names combine the title with
         * the navigation hint.
         */
        public RecommendationTitleComponent(View view, Resources resources) {
            super(view);
            mSpeedTestString = resources.getString(R.string.text_recommendation_title_and_navigation_speedtest_button);
            mFixButtonString = resources.getString(R.string.text_recommendation_title_and_navigation_fix_button);
            mDefaultString = resources.getString(R.string.text_recommendation_title_and_navigation);
        }
    }

    /**
     * Overlay for the recommendation view
     */
    public static class RecommendationComponent extends AccessibilityOverlay {
        /**
         * Recommendation content follows the same three-string pattern; none of these overlays
         * uses formatting.
         */
        public RecommendationComponent(View view, Resources resources) {
            super(view);
            mSpeedTestString = resources.getString(R.string.text_recommendation_content_speedtest_button_nav);
            mFixButtonString = resources.getString(R.string.text_recommendation_content_fix_button_nav);
            mDefaultString = resources.getString(R.string.text_recommendation_content_nav);
        }
    }
}
