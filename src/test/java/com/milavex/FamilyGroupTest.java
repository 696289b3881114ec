/*
 * Tests the family-group screens against the backend that call() reaches: creating a group,
 * joining it by the owner's phone, listing and removing members, leaving, and opening another
 * member's baby. Each test logs accounts in and then uses as() to write one of them into shared
 * prefs before it starts a screen, because the screens read the token and account from prefs.
 * group() builds the shared setup of an owner plus one member, and members() reads the stored
 * member list back from the backend's records. Account arrays are read as phone [0], token [2] and
 * account number [3].
 */
package com.milavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.milavex.MainFunction.WitAndHotListener;
import com.milavex.baby.AddUser;
import com.milavex.baby.Cloud;
import com.milavex.baby.Loading;
import com.milavex.baby.Mainlogin;
import com.milavex.baby.R;
import com.milavex.family.AddFamily;
import com.milavex.family.Config;
import com.milavex.family.CreateFamily;
import com.milavex.family.FamilyInfo;
import com.milavex.family.HasFamily;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Create, join, members, remove, leave, and a family member's baby; two accounts in one group. */
public class FamilyGroupTest extends AppTestBase {

    /** Makes the account the one in prefs, as its login would. */
    private void as(String[] acc) {
        // clear() runs first so family and baby keys from an earlier account cannot reach the next
        // screen. The username is "user" plus the phone from index 7, so "13800001234" gives
        // "user1234", which the member list later shows. commit() writes before returning, so the
        // next screen reads the new values.
        prefs().edit().clear().putString("token", acc[2]).putString("accountNo", acc[3]).putString("phoneString", acc[0])
                .putString("username", "user" + acc[0].substring(7)).putString("version", "1.0").commit();
    }

    /** Owner A with a group (join key: A's phone) and member B: answers the group id. */
    private int group(String[] a, String[] b) {
        // The group is created under A's token, and the reply carries the new group's id in
        // "data".
        int id = call("POST", "/ydy-account/familyGroup", a[2], Map.of("groupName", "家")).get("data").getAsInt();
        // B joins by sending A's phone as "username"; the phone is the group's join key.
        call("POST", "/ydy-account/familyGroup/join", b[2], Map.of("username", a[0]));
        return id;
    }

    @SuppressWarnings("unchecked")
    private List<String> members(int id) {
        // Scans every stored family for the id and answers null if none matches, so a later
        // assertEquals against a list fails instead of throwing.
        for (Map<String, Object> g : backend.records("families")) {
            // Casting to Integer and comparing with an int unboxes, so this compares values, not
            // references.
            if ((Integer) g.get("id") == id) {
                return (List<String>) g.get("members");
            }
        }
        return null;
    }

    private View row(ListView list, int i) {
        // Passes no convertView, so each call inflates a new row bound to the adapter's current
        // data.
        return list.getAdapter().getView(i, null, list);
    }

    /** Lays the row out {@code width} wide, swipes it through the x's (down, moves, up) and answers where it rests. */
    private int swipe(View row, int width, int... xs) {
        // The row has no window to lay it out, so it is measured exactly `width` wide with its
        // height left to its content, then laid out at that size.
        row.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, width, row.getMeasuredHeight());
        View hs = row.findViewById(R.id.hs);
        // All events share one down time t and are spaced 50 ms apart, so the moves read as a drag
        // at a finite speed.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            // The first x is DOWN, the last is UP and any between are MOVE. For (300, 150, 100)
            // this gives down at 300, a move to 150 and up at 100, all at y 10.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            hs.dispatchTouchEvent(MotionEvent.obtain(t, t + 50L * i, action, xs[i], 10, 0));
        }
        // Runs anything the row posts after ACTION_UP, such as a snap scroll, before scrollX is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return hs.getScrollX();
    }

    private void confirmDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Presses the positive button of the most recent alert dialog, then idles the main looper
        // so the work the click posts is done before the test goes on.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the member list the way the hub does, with the group as HasFamily fetched it. */
    private FamilyInfo memberList(int id) {
        // Writes the family keys a member has after joining, so HasFamily fetches this group.
        prefs().edit().putInt("familyid", id).putInt("hasfamily", 1).commit();
        HasFamily hub = start(HasFamily.class);
        // The group-name label gets its suffix only once HasFamily's fetch has come back, so this
        // waits for the fetch.
        await(() -> text(hub.getWindow().getDecorView(), R.id.groupName).endsWith("的家庭组"));
        click(hub, R.id.familylist);
        // FamilyInfo starts with the exact intent the hub's list button built.
        return start(FamilyInfo.class, awaitStarted());
    }

    @Test
    public void createFamily() {
        String[] a = loggedIn();
        as(a);
        CreateFamily screen = start(CreateFamily.class);
        // The join key shown on the screen is the owner's phone.
        assertEquals(a[0], text(screen.getWindow().getDecorView(), R.id.Group));
        click(screen, R.id.nameIn);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("宝贝之家");
        confirmDialog();
        assertEquals("宝贝之家", text(screen.getWindow().getDecorView(), R.id.GroupName));
        click(screen, R.id.confirm);
        assertEquals(HasFamily.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals(1, prefs().getInt("hasfamily", 0));
        int id = prefs().getInt("familyid", 0);
        // A new group holds only its creator's account number.
        assertEquals(List.of(a[3]), members(id));
        // Resetting the flag to 0 shows whether the dashboard fetches the family state again,
        // because the await that follows only ends when it is back at 1.
        prefs().edit().putInt("hasfamily", 0).commit();
        Mainlogin dashboard = start(Mainlogin.class);
        await(() -> prefs().getInt("hasfamily", 0) == 1);
        // Drops activities started earlier, so the next awaitStarted sees the one the config click
        // starts.
        shadowOf(app()).clearNextStartedActivities();
        click(dashboard, R.id.config);
        assertEquals(HasFamily.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void joinFamily() {
        String[] a = loggedIn();
        int baby = addBaby(a[2], "Ann", "2");
        // A creates the group directly through the API, so B is the only one who joins through the
        // screen.
        int id = call("POST", "/ydy-account/familyGroup", a[2], Map.of("groupName", "家")).get("data").getAsInt();
        String[] b = loggedIn();
        as(b);
        AddFamily screen = start(AddFamily.class);
        type(screen, R.id.number, a[0]);
        click(screen, R.id.confirm);
        assertEquals(Loading.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals(id, prefs().getInt("familyid", 0));
        // B added no baby, so the babyid written on joining can only be A's.
        assertEquals(baby, prefs().getInt("babyid", 0));
        assertEquals(1, prefs().getInt("usernum", 0));
        // Members are stored in join order, owner first.
        assertEquals(List.of(a[3], b[3]), members(id));
    }

    @Test
    public void joinRefusesAnUnknownKey() {
        as(loggedIn());
        AddFamily screen = start(AddFamily.class);
        // No group was created under this key, so the join must fail.
        type(screen, R.id.number, "00000000000");
        click(screen, R.id.confirm);
        assertEquals("家庭组不存在", awaitToast());
        assertEquals(0, prefs().getInt("familyid", 0));
        // A refused join starts no screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void ownerSeesMembersOwnerFirstAndRemovesOne() {
        String[] a = loggedIn();
        String[] b = loggedIn();
        int id = group(a, b);
        as(a);
        FamilyInfo info = memberList(id);
        ListView list = info.findViewById(R.id.listview);
        // The owner comes first, then the member.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(a[0], text(row(list, 0), R.id.username));
        assertEquals("user" + a[0].substring(7), text(row(list, 0), R.id.name));
        assertEquals(b[0], text(row(list, 1), R.id.username));
        // The copy button puts the owner's phone, the join key, on the clipboard.
        click(info, R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(a[0], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The edit button turns into a save button while the list is in edit mode.
        click(info, R.id.useredit);
        assertEquals("保存", text(info.getWindow().getDecorView(), R.id.useredit));
        // on a 360dp screen the owner's row shows 删除's left 40dp; the session's first swipe starts there
        assertEquals(40, swipe(row(list, 0), 360, 340, 300, 200, 150)); // snapped open: all of 删除 shows
        View member = row(list, 1);
        // Swiped from 300 to 100 on a 320-wide row, the row must rest scrolled by exactly the
        // delete button's width, which shows the whole button.
        int scrollX = swipe(member, 320, 300, 150, 100);
        assertEquals(member.findViewById(R.id.text_delete).getWidth(), scrollX);
        // Clears earlier toasts so awaitToast returns the one this delete produces.
        ShadowToast.reset();
        member.findViewById(R.id.text_delete).performClick();
        assertEquals("删除成功", awaitToast());
        assertEquals(List.of(a[3]), members(id));
        // The removal shows both in the backend and in the list's adapter.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void removalsTheCodeRefuses() {
        String[] a = loggedIn();
        String[] b = loggedIn();
        int id = group(a, b);
        as(a);
        FamilyInfo info = memberList(id);
        click(info, R.id.useredit);
        ListView list = info.findViewById(R.id.listview);
        // The owner's own delete is refused with a toast pointing to the exit button; it is read
        // at once, with no wait for a server reply.
        row(list, 0).findViewById(R.id.text_delete).performClick();
        assertEquals("请使用退出家庭组按钮", ShadowToast.getTextOfLatestToast());
        call("PUT", "/ydy-account/familyGroup/exit/" + id, b[2], Map.of()); // b leaves while the list still shows b
        ShadowToast.reset();
        row(list, 1).findViewById(R.id.text_delete).performClick();
        // The server no longer has B in the group, so the removal is refused.
        assertEquals("该成员不在家庭组中", awaitToast());
        // After a refused removal the list keeps both rows.
        assertEquals(2, list.getAdapter().getCount());
        // B rejoins so the list can also be checked from a member's side.
        call("POST", "/ydy-account/familyGroup/join", b[2], Map.of("username", a[0]));
        as(b);
        FamilyInfo asMember = memberList(id);
        // Only the owner gets the edit button.
        assertEquals(View.INVISIBLE, asMember.findViewById(R.id.useredit).getVisibility());
        assertEquals(List.of(a[3], b[3]), members(id));
    }

    @Test
    public void memberLeavesFamily() {
        String[] a = loggedIn();
        addBaby(a[2], "Ann", "2");
        String[] b = loggedIn();
        int id = group(a, b);
        as(b);
        FamilyInfo info = memberList(id);
        // Leaving asks for confirmation first.
        click(info, R.id.exit);
        confirmDialog();
        assertEquals(AddUser.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals(List.of(a[3]), members(id));
        // Leaving zeroes the family keys but keeps B's token, so B stays logged in.
        assertEquals(0, prefs().getInt("hasfamily", 0));
        assertEquals(0, prefs().getInt("familyid", 0));
        assertEquals(b[2], prefs().getString("token", null));
        Mainlogin dashboard = start(Mainlogin.class);
        // Leaving may have removed the key, so this waits until the dashboard writes it; the
        // default of -1 then tells a stored 0 apart from an absent key.
        await(() -> prefs().contains("hasfamily"));
        assertEquals(0, prefs().getInt("hasfamily", -1));
        shadowOf(app()).clearNextStartedActivities();
        click(dashboard, R.id.config);
        // Without a family, the config button leads to Config instead of HasFamily.
        assertEquals(Config.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void pickerOpensTheChosenBabysMonitor() {
        String[] a = loggedIn();
        int ann = addBaby(a[2], "Ann", "2");
        String[] b = loggedIn();
        addBaby(b[2], "Bob", "1");
        int id = group(a, b);
        as(b);
        // With familyid set, Cloud lists every baby in the group, not just B's.
        prefs().edit().putInt("familyid", id).commit();
        // Type 1 is the value the fever monitor's cloud button passes.
        Intent open = new Intent(app(), Cloud.class).putExtra("token", b[2]).putExtra("type", 1);
        Cloud picker = start(Cloud.class, open);
        ListView list = picker.findViewById(R.id.listview);
        // The adapter is set only once the babies have loaded.
        await(() -> list.getAdapter() != null);
        ListAdapter rows = list.getAdapter();
        // Both accounts' babies appear, the owner's Ann first.
        assertEquals(2, rows.getCount());
        assertEquals("Ann", text(row(list, 0), R.id.name));
        assertEquals("Bob", text(row(list, 1), R.id.name));
        list.performItemClick(row(list, 0), 0, 0);
        Intent monitor = awaitStarted();
        assertEquals(WitAndHotListener.class.getName(), monitor.getComponent().getClassName());
        assertEquals(ann, monitor.getIntExtra("babyid", 0));
        // Picking a row opens the fever monitor for that baby with confirm set to 1.
        assertEquals(1, monitor.getIntExtra("confirm", 0));
    }
}
