/*
 * Exercises the notes screens against the test backend from AppTestBase. Notes are seeded through
 * the same add endpoint the app posts to, and then the RecordList, Record and ModifyNote
 * activities are driven by clicks and typing. Assertions read back the backend's "notes" records,
 * filtered by account, so each test checks what the server stored as well as what the screen
 * shows. Index 2 of the array that loggedIn() returns is sent as the request token, and index 3 is
 * matched against a note's accountNo field. The last test follows the forum button to the Web
 * activity and checks the cookie it sets.
 */
package com.milavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.milavex.baby.R;
import com.milavex.record.ModifyNote;
import com.milavex.record.Record;
import com.milavex.record.RecordList;
import com.milavex.record.Web;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Notes: list, add (with its reminder time and the text checks), edit, delete; and the forum page. */
public class NotesTest extends AppTestBase {

    /**
     * Keeps the backend's order. Tests that take get(0) rely on the account having exactly one
     * note at that point.
     */
    private List<Map<String, Object>> notesOf(String accountNo) {
        return backend.records("notes").stream().filter(n -> accountNo.equals(n.get("accountNo"))).collect(Collectors.toList());
    }

    /**
     * Needs an exact content match. findFirst().get() throws NoSuchElementException when nothing
     * matches, so a missing note fails the test at this lookup.
     */
    private Map<String, Object> noteWith(String accountNo, String content) {
        return notesOf(accountNo).stream().filter(n -> content.equals(n.get("content"))).findFirst().get();
    }

    /**
     * Seeds a note over HTTP with a fixed reminder time and skips the Record screen, so list and
     * edit tests start from known data.
     */
    private void addNote(String token, String content) {
        Map<String, Object> note = new HashMap<>();
        note.put("noteName", "备忘录");
        note.put("content", content);
        note.put("remindTime", "2024-03-05 08:00:00");
        call("POST", "/ydy-account/note/add", token, note);
    }

    /** Opens the notes list and waits for the stand-in's notes to be shown. */
    private RecordList openList(int count) {
        RecordList list = start(RecordList.class);
        ListView view = list.findViewById(R.id.listview);
        // The wait checks the count as well as the adapter, so it ends only once the expected
        // number of rows is there; passing 0 still needs an adapter to be set.
        await(() -> view.getAdapter() != null && view.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void listShowsTheAccountsNotesNewestFirst() {
        String[] account = loggedIn();
        // The second note is added after the first, so the newest-first order puts it at position
        // 0.
        addNote(account[2], "喂奶120毫升");
        addNote(account[2], "体温37.2度");
        ListView view = openList(2).findViewById(R.id.listview);
        ListAdapter adapter = view.getAdapter();
        // creatTime is the backend's field name. The expected day label is month and day without
        // zero padding, and the hour label uses HH:mm.
        LocalDateTime created = LocalDateTime.parse((String) noteWith(account[3], "体温37.2度").get("creatTime"),
                DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        View first = adapter.getView(0, null, view);
        View second = adapter.getView(1, null, view);
        assertEquals("体温37.2度", text(first, R.id.contain));
        assertEquals("喂奶120毫升", text(second, R.id.contain));
        assertEquals(created.getMonthValue() + "月" + created.getDayOfMonth() + "日", text(first, R.id.day));
        assertEquals(created.format(DateTimeFormatter.ofPattern("HH:mm")), text(first, R.id.hour));
        // These assertions fix the row decorations: the second row hides its day label, the first
        // row hides line1 and the last row hides line2.
        assertEquals(View.INVISIBLE, second.findViewById(R.id.day).getVisibility());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.line1).getVisibility());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.line2).getVisibility());

        // Position 1 is the older note. Its Intent must carry the note's content and its backend
        // id.
        view.performItemClick(null, 1, 1);
        Intent edit = awaitStarted();
        assertEquals(ModifyNote.class.getName(), edit.getComponent().getClassName());
        assertEquals("喂奶120毫升", edit.getStringExtra("content"));
        // assertEquals compares the stored id object with the boxed int, so it passes only if the
        // backend keeps ids as Integer.
        assertEquals(noteWith(account[3], "喂奶120毫升").get("id"), edit.getIntExtra("id", 0));
    }

    @Test
    public void addNoteStoresItWithTheReminderTimeShown() {
        String[] account = loggedIn();
        click(openList(0), R.id.add);
        // The add button passes the session token on. The same Intent then starts Record.
        Intent intent = awaitStarted();
        assertEquals(account[2], intent.getStringExtra("token"));
        Record record = start(Record.class, intent);
        String shown = text(record.getWindow().getDecorView(), R.id.time);
        // Passing the shown text as the message prints it when the pattern fails.
        assertTrue(shown, shown.matches("\\d{4}年\\d{2}月\\d{2}日 \\d{2}:\\d{2}:\\d{2}"));

        type(record, R.id.recordtext, "今天打了疫苗");
        // The counter is the character count over the 50 limit: six characters give "6/50".
        assertEquals("6/50", text(record.getWindow().getDecorView(), R.id.number));
        click(record, R.id.save);
        await(record::isFinishing);
        Map<String, Object> note = notesOf(account[3]).get(0);
        assertEquals("今天打了疫苗", note.get("content"));
        assertEquals("备忘录", note.get("noteName"));
        // Turning 年 and 月 into dashes and dropping 日 gives the server's format, so the stored
        // remindTime must equal the displayed time down to the seconds.
        assertEquals(shown.replace("年", "-").replace("月", "-").replace("日", ""), note.get("remindTime"));
    }

    @Test
    public void noteTextChecksEmptyAndTooLong() {
        String[] account = loggedIn();
        Record record = start(Record.class, new Intent(app(), Record.class).putExtra("token", account[2]));
        TextView counter = record.findViewById(R.id.number);
        // Typing one character and then clearing it takes the field through a real edit to empty.
        type(record, R.id.recordtext, "a");
        type(record, R.id.recordtext, "");
        assertEquals("0/50", counter.getText().toString());
        // The save label turns gray while the text is empty. Tapping it still shows a toast, and
        // it neither finishes nor stores a note.
        assertEquals(Color.GRAY, ((TextView) record.findViewById(R.id.save)).getCurrentTextColor());
        click(record, R.id.save);
        assertEquals("备忘录内容不能为空", awaitToast());
        assertFalse(record.isFinishing());
        assertTrue(notesOf(account[3]).isEmpty());

        // Fifty-one characters is one over the limit, so the counter turns red and a warning
        // dialog opens. Saving is not tried here.
        type(record, R.id.recordtext, "x".repeat(51));
        assertEquals("51/50", counter.getText().toString());
        assertEquals(Color.RED, counter.getCurrentTextColor());
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertEquals("输入内容不能多于50字", shadowOf(warning).getMessage().toString());
    }

    @Test
    public void editNoteSavesTheNewText() {
        String[] account = loggedIn();
        addNote(account[2], "午睡一小时");
        // Position 0 is the only note.
        openList(1).<ListView>findViewById(R.id.listview).performItemClick(null, 0, 0);
        ModifyNote modify = start(ModifyNote.class, awaitStarted());
        assertEquals("午睡一小时", text(modify.getWindow().getDecorView(), R.id.recordtext));
        // The counter starts from the length of the loaded text, five characters.
        assertEquals("5/50", text(modify.getWindow().getDecorView(), R.id.number));

        type(modify, R.id.recordtext, "午睡两小时");
        click(modify, R.id.save);
        await(modify::isFinishing);
        Map<String, Object> note = notesOf(account[3]).get(0);
        assertEquals("午睡两小时", note.get("content"));
        // Only the format of remindTime is checked, not its value.
        assertTrue(((String) note.get("remindTime")).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }

    @Test
    public void deleteNoteAfterConfirming() {
        String[] account = loggedIn();
        addNote(account[2], "换尿布");
        openList(1).<ListView>findViewById(R.id.listview).performItemClick(null, 0, 0);
        ModifyNote modify = start(ModifyNote.class, awaitStarted());
        // The exit button asks for confirmation first. The positive button deletes the note and
        // closes the screen.
        click(modify, R.id.exit);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认要删除吗", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(modify::isFinishing);
        assertTrue(notesOf(account[3]).isEmpty());
    }

    @Test
    public void forumPageOpensFromTheNotesListWithTheTokenCookie() {
        String token = loggedIn()[2];
        click(openList(0), R.id.bbs); // the notes list's 论坛
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(Web.class.getName(), intent.getComponent().getClassName());
        assertEquals(token, intent.getStringExtra("token"));
        // A non-null resolution shows that Web is declared in the manifest, so the Intent can be
        // started outside the test.
        assertNotNull(app().getPackageManager().resolveActivity(intent, 0));
        Web web = start(Web.class, intent);
        String page = backend.origin() + "/bbs/index.html";
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
        // The cookie stored for the backend origin holds exactly the session token.
        assertEquals("token=" + token, CookieManager.getInstance().getCookie(backend.origin()));
    }
}
