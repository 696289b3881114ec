/*
 * Checks the dashboard: on start it reads the family group and the baby from the server, and each
 * tile opens its screen. awaitPicture waits for the baby picture's resource, and clickTile clicks
 * a tile and checks which activity it started.
 */
package com.milavex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.milavex.MainFunction.InClothListener;
import com.milavex.MainFunction.JeanWarn;
import com.milavex.MainFunction.QuiltWarn;
import com.milavex.MainFunction.TemListener;
import com.milavex.MainFunction.WitAndHotListener;
import com.milavex.baby.BabyInfo;
import com.milavex.baby.BabyList;
import com.milavex.baby.Mainlogin;
import com.milavex.baby.R;
import com.milavex.family.Config;
import com.milavex.family.HasFamily;

import org.junit.Test;

import java.util.Map;

/** The dashboard: what it reads at start and the screens its tiles open. */
public class DashboardTest extends AppTestBase {

    private void awaitPicture(Mainlogin main, int picture) {
        ImageView baby = main.findViewById(R.id.babyimg);
        // The picture is the image view's background, compared by the resource id it was created
        // from.
        await(() -> baby.getBackground() != null && shadowOf(baby.getBackground()).getCreatedFromResId() == picture);
    }

    private Intent clickTile(Mainlogin main, int id, Class<?> screen) {
        click(main, id);
        // Each click pops the next started activity, so tiles must be checked one at a time.
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void startReadsTheFamilyAndTheBabyAndTilesOpenTheirScreens() {
        String[] account = loggedIn();
        addBaby(account[2], "Mia", "2");
        int group = call("POST", "/ydy-account/familyGroup", account[2], Map.of("groupName", "Home")).get("data").getAsInt();
        Mainlogin main = start(Mainlogin.class);
        // With a family group, start stores hasfamily 1 and the group id as familyid, and one girl
        // shows her picture.
        await(() -> prefs().getInt("hasfamily", 0) == 1);
        assertEquals(group, prefs().getInt("familyid", 0));
        awaitPicture(main, R.mipmap.onegirl);

        Intent inCloth = clickTile(main, R.id.incloth, InClothListener.class);
        // The in-clothes tile sends confirm 0, the family id and the session token.
        assertEquals(0, inCloth.getIntExtra("confirm", -1));
        assertEquals(group, inCloth.getIntExtra("familyid", 0));
        assertEquals(account[2], inCloth.getStringExtra("token"));
        clickTile(main, R.id.hotandwit, WitAndHotListener.class);
        clickTile(main, R.id.fit, QuiltWarn.class);
        clickTile(main, R.id.ruin, JeanWarn.class);
        clickTile(main, R.id.ifok, TemListener.class);
        clickTile(main, R.id.file, BabyInfo.class);
        clickTile(main, R.id.mybaby, BabyList.class);
        assertEquals(group, clickTile(main, R.id.config, HasFamily.class).getIntExtra("familyid", 0));
    }

    @Test
    public void withoutAFamilySettingsOpenTheHubForOne() {
        String[] account = loggedIn();
        addBaby(account[2], "Leo", "1");
        Mainlogin main = start(Mainlogin.class);
        await(() -> prefs().contains("hasfamily"));
        // Without a group, hasfamily is stored as 0, and the settings tile opens the family setup
        // screen instead.
        assertEquals(0, prefs().getInt("hasfamily", -1));
        awaitPicture(main, R.mipmap.asfasdfas);
        clickTile(main, R.id.config, Config.class);
    }
}
