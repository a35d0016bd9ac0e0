package com.amazon.tv.jarvisuilibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.tv.jarvisuilibrary.buttons.AppTile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JarvisUiTest {

    @Test
    public void itemSpacingSplitsEachGapBetweenNeighbours() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView grid = new RecyclerView(activity);
        for (int i = 0; i < 4; i++) {
            grid.addView(new View(activity));
        }
        ItemSpacingDecoration decoration = new ItemSpacingDecoration(3, 30);
        int[][] expected = {{0, 20}, {10, 10}, {20, 0}, {0, 20}};
        for (int i = 0; i < 4; i++) {
            Rect out = new Rect();
            decoration.getItemOffsets(out, grid.getChildAt(i), grid, new RecyclerView.State());
            assertEquals(new Rect(expected[i][0], 0, expected[i][1], 30), out);
        }
    }

    @Test
    public void appTileHighlightsClearsAndShowsItsDot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppTile tile = new AppTile(activity);
        activity.setContentView(tile);
        float z = activity.getResources().getDimensionPixelSize(R.dimen.app_tile_focused_z);

        tile.setHighlight();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(z, tile.getTranslationZ(), 0f);
        assertEquals(276f / 240f, tile.getScaleX(), 0.01f);

        tile.clearHighlight();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, tile.getTranslationZ(), 0f);
        assertEquals(1f, tile.getScaleX(), 0f);

        assertFalse(tile.isShowingNotification());
        tile.showNotification();
        assertTrue(tile.isShowingNotification());
        shadowOf(Looper.getMainLooper()).idle();
        View dot = tile.getChildAt(tile.getChildCount() - 1);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.notification_dot_width), dot.getWidth());
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.notification_dot_height), dot.getHeight());
        tile.clearNotification();
        assertFalse(tile.isShowingNotification());
    }
}
