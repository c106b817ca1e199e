/*
 * Opens the signed-in user's profile from the main menu and checks both of its tabs against the
 * seeded account: the public profile text, display name, a shown number and a dial intent from the
 * phone row, then the second tab's private details down to the referral code.
 */
package com.draroza.zenfolio.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.draroza.zenfolio.browser.AppTestBase;
import com.draroza.zenfolio.browser.R;

import org.junit.Test;

public class UserInfoJobsTest extends AppTestBase {

    @Test
    public void theSignedInUsersProfileShowsThePublicProfileAndThePrivateDetails() {
        UserMainActivity main = startMainSignedIn().get();
        clickMenu(main, R.id.menu_main_user_info);

        UserInfoActivity info = followStartedActivity(UserInfoActivity.class);
        waitUntil("the public profile", () -> showsText(screen(info), "Landscape and travel photographer."));
        assertEquals("Stub User", info.getSupportActionBar().getTitle());
        assertNotNull(findShownText(screen(info), "1520"));
        assertTrue(info.findViewById(R.id.logout).isShown());
        info.findViewById(R.id.phone_layout).performClick();
        // Tapping the phone row starts a dial intent with a tel: uri, not a direct call.
        Intent dial = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-0100", dial.getDataString());

        TabLayout tabs = info.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(info.getString(R.string.details), tabs.getTabAt(1).getText());
        // Selecting the second tab loads the private details, which are awaited before the list is
        // searched.
        tabs.getTabAt(1).select();
        waitUntil("the private details", () -> findShownText(screen(info), "First name") != null);
        RecyclerView details = find(screen(info), R.id.content, RecyclerView.class);
        // Scrolls to the last item before looking for the referral code, since only rows the list
        // has laid out can be found.
        details.scrollToPosition(details.getAdapter().getItemCount() - 1);
        waitUntil("the referral code", () -> findShownText(screen(info), "STUB2015") != null);
    }
}
