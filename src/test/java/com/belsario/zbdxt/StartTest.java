/*
 * Checks the start-up route under Robolectric: the launcher entry, the guide on the first launch,
 * and Home on later launches. launch resolves the manifest's launcher intent and builds that
 * activity, and next reads the intent an activity started. Each step builds the next activity from
 * the previous one's intent. The first test depends on order: the first launch goes to the guide,
 * and after the guide's start button both a new splash and a fresh launch go to Home. The second
 * test checks the guide's dots and its skip control.
 */
package com.belsario.zbdxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belsario.zbdxt.modules.ui.HomeActivity;
import com.belsario.zbdxt.modules.ui.guide.GuideActivity;
import com.belsario.zbdxt.modules.ui.guide.LigatureBanner;
import com.belsario.zbdxt.modules.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The launcher, the guide on first launch, Home afterwards. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the activity that the manifest's launcher intent resolves to, as the launcher does. */
    private Activity launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match and throws IndexOutOfBoundsException if no launcher
        // activity is declared.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // Loads the class named in the manifest by reflection; asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, launcher).setup().get();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsGuideThenHome_laterLaunchGoesHome() throws Exception {
        Activity splash = launch();
        assertTrue(splash instanceof SplashActivity);
        // The splash finishes as soon as it starts its next screen.
        assertTrue(splash.isFinishing());
        Intent toGuide = next(splash);
        assertEquals(GuideActivity.class.getName(), toGuide.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, toGuide).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_view_pager);
        // Jumps to the third page without animation; idling the looper then lets the pager lay out
        // its pages.
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        // Takes the start button from the pager's last child view, which the test expects to be
        // the current third page.
        View begin = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.btn_guide_begin);
        assertEquals(View.VISIBLE, begin.getVisibility());
        begin.performClick();
        assertTrue(guide.isFinishing());
        Intent toSplash = next(guide);
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());

        // A splash started from the guide's intent now goes straight to Home.
        Activity again = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
        assertEquals(HomeActivity.class.getName(), next(again).getComponent().getClassName());
        // A fresh launch through the launcher also reaches Home, so finishing the guide is
        // remembered.
        assertEquals(HomeActivity.class.getName(), next(launch()).getComponent().getClassName());
    }

    @Test
    public void pagingMovesTheDots_skipLeavesForSplash() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_view_pager);
        LigatureBanner banner = guide.findViewById(R.id.guide_banner);
        // Three dots; the first is selected at start.
        assertEquals(3, banner.getChildCount());
        assertTrue(banner.getChildAt(0).isSelected());
        // No looper idle is needed: the banner's selection follows the page change at once,
        // turning dot 1 on and dot 0 off.
        pager.setCurrentItem(1);
        assertTrue(banner.getChildAt(1).isSelected());
        assertTrue(!banner.getChildAt(0).isSelected());

        // The skip control leaves the guide from the first page and goes to the splash, not to
        // Home.
        guide.findViewById(R.id.tv_guide_jump).performClick();
        assertTrue(guide.isFinishing());
        assertEquals(SplashActivity.class.getName(), next(guide).getComponent().getClassName());
    }
}
