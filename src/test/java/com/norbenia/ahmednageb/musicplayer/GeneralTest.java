/*
 * Tests the General helpers. message shows a toast, and startActivity launches a class with an
 * intent that has no extras. Of the three fragment helpers, fragmentManageradd stacks fragments in
 * a container, while fragmentManager and fragmentManagerReplace each leave only the new fragment
 * there.
 */
package com.norbenia.ahmednageb.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GeneralTest {

    @Test
    public void messageToastsAndStartActivityCarriesNoExtras() {
        // Built with no extras, so the container starts empty and getFragments lists only what
        // this test adds.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        General.message(activity, "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        General.startActivity(activity, BaseActivity.class);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), started.getComponent().getClassName());
        // getExtras returns null only when the intent carries no extras bundle at all.
        assertNull(started.getExtras());
    }

    @Test
    public void replaceHelpersLeaveOnlyTheNewFragmentWhileAddStacks() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        FragmentManager manager = activity.getSupportFragmentManager();
        int id = R.id.fragment_container_base;
        Fragment first = new Fragment(), second = new Fragment(), third = new Fragment(), fourth = new Fragment();

        General.fragmentManageradd(first, manager, id);
        General.fragmentManageradd(second, manager, id);
        // Fragment transactions commit later on the main looper, so idling it is needed before
        // getFragments is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Both adds stay, in the order they were made.
        assertEquals(Arrays.asList(first, second), manager.getFragments());

        General.fragmentManager(third, manager, id);
        shadowOf(Looper.getMainLooper()).idle();
        // third alone remains: first and second are both gone.
        assertEquals(Arrays.asList(third), manager.getFragments());

        General.fragmentManagerReplace(fourth, manager, id);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(fourth), manager.getFragments());
    }
}
