/*
 * Robolectric tests drive QuizletActivity through sign-in, listing, paged search, import and
 * export against a local QuizletServer, and then check the stored preferences, the database and
 * what the server holds. One server is shared by all tests: setUp starts it once and publishes its
 * base URL in quizlet.base, and stopServer ends it after the class. Signing in skips the web view.
 * redirect posts the authorize form straight to the server and reads the 302 Location, and signIn
 * passes that URL to the web view client's shouldOverrideUrlLoading. Background tasks run inline
 * by default and report back through the main looper, so each step ends with idle().
 * searchHoldingTasks switches the executor to queue tasks in the tasks list, which runTasks and
 * runTasksWithServerDown then run at chosen moments.
 */
package com.pelrarel.kangaroo.quizlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrarel.kangaroo.FlashcardActivity;
import com.pelrarel.kangaroo.MainFlashcardSetListActivity;
import com.pelrarel.kangaroo.MainScreenTest;
import com.pelrarel.kangaroo.R;
import com.pelrarel.kangaroo.database.FlashcardDao;
import com.pelrarel.kangaroo.id.TypedId;
import com.pelrarel.kangaroo.model.FlashcardSet;
import com.pelrarel.kangaroo.model.Subject;
import com.pelrarel.kangaroo.storage.FlashcardSetManager;
import com.pelrarel.kangaroo.storage.SubjectManager;
import com.pelrarel.stubs.quizlet.QuizletServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 12 against the replacement Quizlet server on 127.0.0.1, which quizlet.base points the app at.
 * The web view is a shadow, so the test fetches the sign-in page and answers its form itself, then
 * hands the redirect to the app's web view client.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizletTest {
    /**
     * Static, so every test talks to the same server; runTasksWithServerDown swaps in a new
     * instance on the old port and stopServer stops whichever one is current.
     */
    private static QuizletServer server;
    private Context context;
    /** The app's background tasks, where a test holds them back to run them later. */
    private final List<Runnable> tasks = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        MainScreenTest.restartProcess();
        MainScreenTest.grantStorage();
        // Only the first test starts a server, on port 0; restarts later read the port back from
        // base(), so the quizlet.base value set here stays correct.
        if (server == null) {
            serverUp(0);
            System.setProperty("quizlet.base", server.base());
        }
        // AsyncTasks run where they are started; their results arrive when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // mkdirs returns false when the directory already exists, and that result is ignored.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
    }

    @AfterClass
    public static void stopServer() {
        // Clearing the property after the class means nothing run later sees a base URL whose
        // server has stopped.
        server.stop();
        System.clearProperty("quizlet.base");
    }

    @Test
    public void signInStoresTheTokenAndUnlocksTheQueries() throws IOException {
        QuizletActivity activity = open(new Intent());
        Button mySets = activity.findViewById(R.id.quizlet_my_sets_button);
        // My sets stays disabled until a token is stored.
        assertFalse(mySets.isEnabled());

        signIn(activity, R.id.quizlet_login_button, "alice", "free");

        SharedPreferences prefs = prefs();
        assertFalse(prefs.getString(context.getString(R.string.quizlet_token_key), "").isEmpty());
        assertEquals("alice", prefs.getString(context.getString(R.string.quizlet_user_id_key), ""));
        // The stored expiration must lie in the future, so an immediately expired token would fail
        // here.
        assertTrue(prefs.getLong(context.getString(R.string.quizlet_token_expiration_key), 0) > System.currentTimeMillis());
        assertTrue(((Button) activity.findViewById(R.id.quizlet_my_sets_button)).isEnabled());
        assertEquals(context.getString(R.string.logged_in_as) + " alice", text(activity, R.id.quizlet_error_message));
    }

    @Test
    public void refusedMissingOrMismatchedStateGivesNoToken() throws IOException {
        QuizletActivity activity = open(new Intent());
        // 0: the state left out, 1: another state than the one sent, 2: the user denied access.
        for (int refusal = 0; refusal < 3; refusal++) {
            // A fresh sign-in page is opened for each case, so each gets a new state value from
            // the app.
            WebView web = openSignIn(activity, R.id.quizlet_login_button);
            String url = redirect(web, "username=mallory&answer=" + (refusal == 2 ? "deny" : "allow"));
            if (refusal < 2) {
                // Case 0 cuts the URL at "&state=", which drops the state and anything after it.
                // Case 1 rewrites only the value to "forged". Case 2 keeps the server's own
                // redirect after the user denied access.
                url = refusal == 0 ? url.substring(0, url.indexOf("&state=")) : url.replaceFirst("state=[^&]*", "state=forged");
            }
            ShadowToast.reset();
            // A true result means the app's client handles the redirect itself instead of loading
            // it.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
            idle();
            // The URL is the assertion message, so a failure shows which refusal case broke.
            assertEquals(url, context.getString(R.string.oauth_login_url_error), ShadowToast.getTextOfLatestToast());
            assertEquals("", prefs().getString(context.getString(R.string.quizlet_token_key), ""));
            assertNotNull(activity.findViewById(R.id.quizlet_login_button));
        }
    }

    @Test
    public void listsMySetsAndSearchesIntoTheNextPage() throws IOException {
        QuizletActivity activity = open(new Intent());
        // mySets signs in as teacher, a plus account, and the list must show 13 sets.
        assertEquals(13, mySets(activity).getListAdapter().getCount());
        activity.onBackPressed();
        // The token stays stored after leaving the list, so the search below needs no new sign-in.
        idle();

        ((EditText) activity.findViewById(R.id.quizlet_search_box)).setText("biology");
        activity.findViewById(R.id.quizlet_search_button).performClick();
        idle();
        ListFragment results = list(activity);
        assertTrue(menuShowsImport(activity));
        ListView listView = results.getListView();
        // Selecting the last row asks for the next page; after idling, the 10 first results have
        // grown to 12.
        listView.setSelection(results.getListAdapter().getCount() - 1);
        idle();
        assertEquals(12, results.getListAdapter().getCount());
        assertEquals("Cell biology 12", ((QuizletFlashcardSet) results.getListAdapter().getItem(11)).setTitle);
        activity.onBackPressed();
        idle();
        assertFalse(menuShowsImport(activity));
    }

    @Test
    public void importsTheCheckedSetsWithTheirCardsAndPictures() throws IOException {
        Subject subject = new Subject("Botany");
        SubjectManager.getInstance().addSubject(subject);
        // The subject is made current so the main screen, and the sets it imports, belong to it.
        SubjectManager.getInstance().setCurrentSubjectId(subject.getId());
        MainFlashcardSetListActivity main = Robolectric.buildActivity(MainFlashcardSetListActivity.class).setup().get();
        idle();
        main.findViewById(R.id.import_from_quizlet_button).performClick();
        // The activity is opened with the intent the main screen's import button started, so it
        // gets the extras that screen passes.
        QuizletActivity activity = open(shadowOf(main).getNextStartedActivity());
        signIn(activity, R.id.quizlet_login_button, "dave", "free");

        ((EditText) activity.findViewById(R.id.quizlet_search_box)).setText("cell");
        activity.findViewById(R.id.quizlet_search_button).performClick();
        idle();
        ListView listView = list(activity).getListView();
        // The list sits at its top, so child indexes 0 and 1 are the first two results.
        for (int row = 0; row < 2; row++) {
            ((CheckBox) listView.getChildAt(row).findViewById(R.id.quizlet_set_select)).setChecked(true);
        }
        shadowOf(activity).clickMenuItem(R.id.import_quizlet_set);
        idle();

        assertTrue(activity.isFinishing());
        List<String> titles = new ArrayList<>();
        FlashcardDao dao = new FlashcardDao();
        dao.open();
        // titles gets each set's title and, after a picture card, the word "picture", so the
        // expected list below also fixes the order: the picture set, its picture card, then the
        // text set.
        for (TypedId setId : subject.getFlashcardSets()) {
            FlashcardSet set = FlashcardSetManager.getInstance().getFlashcardSet(setId);
            titles.add(set.getTitle());
            assertTrue(set.isQuizlet());
            assertEquals(2, set.getFlashcardCount());
            Cursor cards = dao.query(setId, false);
            while (cards.moveToNext()) {
                String term = cards.getString(cards.getColumnIndex("term"));
                if (cards.getInt(cards.getColumnIndex("is_picture")) == 1) {
                    assertEquals("where photosynthesis happens", cards.getString(cards.getColumnIndex("definition")));
                    // A picture card's term is a file URI, and the file behind it must not be
                    // empty.
                    assertTrue(new File(Uri.parse(term).getPath()).length() > 0);
                    titles.add("picture");
                }
            }
        }
        dao.close();
        assertEquals(List.of("Plant cell in pictures", "picture", "Cell biology 1"), titles);
        // The study screen shows one pager page per card, so the imported set gives 2.
        ViewPager cards = study(subject.getFlashcardSets().get(0)).findViewById(R.id.flashcard_pager);
        assertEquals(2, cards.getAdapter().getCount());
    }

    @Test
    public void exportsATextAndAPictureCardOfAPlusAccount() throws Exception {
        File picture = File.createTempFile("card", ".png");
        // These bytes are compared later with what the server serves at the card's image URL.
        Files.write(picture.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        Subject subject = new Subject("Botany");
        SubjectManager.getInstance().addSubject(subject);
        TypedId setId = FlashcardSetManager.getInstance().saveFlashcardSet(new FlashcardSet("Leaves"));
        subject.addFlashcardSet(setId);
        FlashcardDao dao = new FlashcardDao();
        dao.open();
        dao.insert(subject.getId(), null, setId, null, "stoma", "pore in a leaf", 0);
        // The second card holds the picture's file URI as its term, as imported picture cards do.
        dao.insert(subject.getId(), null, setId, null, Uri.fromFile(picture).toString(), "a leaf", 1);
        dao.close();

        FlashcardActivity study = study(setId);
        study.findViewById(R.id.export_to_quizlet_button).performClick();
        // The same export intent is reused further down to reopen the screen with a bad token.
        Intent export = shadowOf(study).getNextStartedActivity();
        QuizletActivity activity = open(export);
        // Export stays disabled until the user signs in.
        assertFalse(activity.findViewById(R.id.quizlet_export_set_button).isEnabled());
        signIn(activity, R.id.quizlet_export_login_button, "erin", "plus");
        activity.findViewById(R.id.quizlet_export_set_button).performClick();
        idle();
        // The export error text becomes the message, so a failed export says why the screen did
        // not finish.
        assertTrue(text(activity, R.id.quizlet_export_error_message), activity.isFinishing());

        // The stored token is sent as a query parameter to read back what the server now holds for
        // erin.
        String token = "?access_token=" + prefs().getString(context.getString(R.string.quizlet_token_key), "");
        JsonObject mine = json(get(server.base() + "/2.0/users/erin/sets" + token)).getAsJsonArray("sets").get(0).getAsJsonObject();
        assertEquals("Leaves", mine.get("title").getAsString());
        JsonArray terms = json(get(server.base() + "/2.0/sets/" + mine.get("id").getAsInt() + token)).getAsJsonArray("terms");
        assertEquals("stoma", terms.get(0).getAsJsonObject().get("term").getAsString());
        // A text card must reach the server without an image field.
        assertFalse(terms.get(0).getAsJsonObject().has("image"));
        JsonObject pictureCard = terms.get(1).getAsJsonObject();
        assertEquals("a leaf", pictureCard.get("definition").getAsString());
        String imageUrl = pictureCard.getAsJsonObject("image").get("url").getAsString();
        // get decodes with ISO-8859-1, one character per byte, so equal strings mean the uploaded
        // bytes came back unchanged.
        assertEquals(new String(Files.readAllBytes(picture.toPath()), StandardCharsets.ISO_8859_1), get(imageUrl));

        // With a token the server does not know, the export fails and says so in red.
        prefs().edit().putString(context.getString(R.string.quizlet_token_key), "unknown").commit();
        activity = open(export);
        activity.findViewById(R.id.quizlet_export_set_button).performClick();
        idle();
        assertFalse(activity.isFinishing());
        TextView error = activity.findViewById(R.id.quizlet_export_error_message);
        assertEquals(Color.RED, error.getCurrentTextColor());
        assertTrue(error.getText().toString().contains("401"));
    }

    @Test
    public void checksStayAsTheUserLeftThemWhileScrolling() throws IOException {
        QuizletActivity activity = open(new Intent());
        ListView listView = mySets(activity).getListView();

        // Checking row 0, scrolling to row 12 so its view is reused for other sets, then
        // unchecking and scrolling again shows whether a check follows its set or the reused view.
        checkBox(listView, 0).performClick();
        checkBox(listView, 12);
        checkBox(listView, 0).performClick();
        checkBox(listView, 12);
        // checkBox scrolls back up from row 12, so the box read here belongs to a freshly bound
        // row 0.
        assertFalse(checkBox(listView, 0).isChecked());
        activity.onBackPressed();
        idle();
    }

    @Test
    public void resultsComeBackAfterTheSystemRecreatedTheScreen() throws IOException {
        // The controller is kept so the activity can be paused, saved and destroyed as the system
        // would do it.
        ActivityController<QuizletActivity> controller = Robolectric.buildActivity(QuizletActivity.class, new Intent()).setup();
        idle();
        mySets(controller.get());

        Bundle state = new Bundle();
        // The saved bundle feeds setup(state) below, as in a system recreation.
        controller.pause().saveInstanceState(state).stop().destroy();
        QuizletActivity recreated = Robolectric.buildActivity(QuizletActivity.class, new Intent()).setup(state).get();
        idle();
        // The list fragment must come back from the saved state without a new query.
        assertNotNull(list(recreated));
        recreated.onBackPressed();
        idle();
    }

    @Test
    public void aFailedNextPageKeepsTheLastSetAndIsAskedForAgain() throws IOException {
        QuizletActivity activity = searchHoldingTasks();
        // The held next-page fetch runs while the server is down, so it fails and the app shows an
        // error toast.
        runTasksWithServerDown();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error getting search results"));

        // Row 9 is the last of the first page of 10; it must still show its title and check box
        // after the failed fetch.
        View last = row(list(activity).getListView(), 9);
        assertEquals("Cell biology 10", ((TextView) last.findViewById(R.id.quizlet_flashcard_set_title)).getText().toString());
        assertEquals(View.VISIBLE, last.findViewById(R.id.quizlet_flashcard_set_title).getVisibility());
        assertEquals(View.VISIBLE, last.findViewById(R.id.quizlet_set_select).getVisibility());

        // Runs whatever fetch was queued after the failure, now against the restarted server;
        // reaching 12 sets shows the page was asked for again.
        runTasks();
        assertEquals(12, list(activity).getListAdapter().getCount());
        assertEquals("Cell biology 12", ((QuizletFlashcardSet) list(activity).getListAdapter().getItem(11)).setTitle);
        activity.onBackPressed();
        idle();
    }

    @Test
    public void leavingTheResultsWhileTheNextPageFailsShowsNothing() throws IOException {
        QuizletActivity activity = searchHoldingTasks();
        // Leaving the results before the failing fetch runs must produce neither a toast nor a
        // disabled search button.
        activity.onBackPressed();
        idle();
        ShadowToast.reset();
        runTasksWithServerDown();
        assertNull(ShadowToast.getLatestToast());
        assertTrue(activity.findViewById(R.id.quizlet_search_button).isEnabled());
    }

    /** Signs in as the teacher and lists the teacher's sets. */
    private ListFragment mySets(QuizletActivity activity) throws IOException {
        // The teacher signs in with a plus account, which the 13-set assertions rely on.
        signIn(activity, R.id.quizlet_login_button, "teacher", "plus");
        activity.findViewById(R.id.quizlet_my_sets_button).performClick();
        idle();
        return list(activity);
    }

    /**
     * Signs in, searches "biology" and scrolls to the end of the first page, with the app's tasks
     * held back; tasks then holds the fetch of the next page.
     */
    private QuizletActivity searchHoldingTasks() throws IOException {
        QuizletActivity activity = open(new Intent());
        signIn(activity, R.id.quizlet_login_button, "frank", "free");
        // From here on tasks are queued in tasks; setUp brings back inline running for the next
        // test.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ((EditText) activity.findViewById(R.id.quizlet_search_box)).setText("biology");
        activity.findViewById(R.id.quizlet_search_button).performClick();
        // Runs the queued search request and delivers its first page.
        runTasks();
        assertEquals(10, list(activity).getListAdapter().getCount());
        row(list(activity).getListView(), 9);
        // Scrolling to row 9 must queue exactly one task, the fetch of the next page.
        assertEquals(1, tasks.size());
        return activity;
    }

    private void runTasks() {
        // Copying and clearing first means tasks queued while these run wait for the next call
        // instead of changing the list during the loop.
        List<Runnable> now = new ArrayList<>(tasks);
        tasks.clear();
        now.forEach(Runnable::run);
        idle();
    }

    /** Runs the held tasks while the replacement server is down, so that their requests fail. */
    private void runTasksWithServerDown() throws IOException {
        // The port is read before stopping, so the new server listens where quizlet.base and the
        // app's URLs point.
        int port = URI.create(server.base()).getPort();
        server.stop();
        try {
            runTasks();
        } finally {
            // finally restarts the server even when a task throws, so later tests still find it.
            serverUp(port);
        }
    }

    private void serverUp(int port) throws IOException {
        // The server is given the app's own client id, secret and redirect URI, so it accepts the
        // app's authorize requests and redirects where the app's web view client expects.
        server = new QuizletServer(port, context.getString(R.string.quizlet_client_id),
                context.getString(R.string.quizlet_app_secret), context.getString(R.string.quizlet_redirect_uri));
        server.seed();
    }

    /** Scrolls the list to the row and returns its check box. */
    private static CheckBox checkBox(ListView listView, int position) {
        return row(listView, position).findViewById(R.id.quizlet_set_select);
    }

    /** Scrolls the list row by row, so that row views are reused for other sets on the way. */
    private static View row(ListView listView, int position) {
        // Example: with row 0 at the top and position 12, step is 1 and the loop selects 1, 2 … 12
        // in turn, idling after each.
        int step = position < listView.getFirstVisiblePosition() ? -1 : 1;
        // The loop counts with its own variable, so it ends even when the list cannot put the row
        // at its top.
        for (int top = listView.getFirstVisiblePosition(); top != position; top += step) {
            listView.setSelection(top + step);
            idle();
        }
        // The child index is the position minus the real first visible row, which can be lower
        // than position near the end of the list.
        return listView.getChildAt(position - listView.getFirstVisiblePosition());
    }

    /** Opens the study screen as a set's note on the main screen does. */
    private FlashcardActivity study(TypedId set) {
        // The set id goes in as a string, together with "subject_list" as the calling screen.
        Intent intent = new Intent(context, FlashcardActivity.class).putExtra(context.getString(R.string.study_id), set.toString())
                .putExtra(context.getString(R.string.flashcard_calling_activity), "subject_list");
        FlashcardActivity activity = Robolectric.buildActivity(FlashcardActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private QuizletActivity open(Intent intent) {
        // setup runs the activity through create, start and resume, and idle delivers what those
        // steps posted.
        QuizletActivity activity = Robolectric.buildActivity(QuizletActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private void signIn(QuizletActivity activity, int loginButton, String user, String account) throws IOException {
        WebView web = openSignIn(activity, loginButton);
        // The form answers as the given user and account type, always allowing access.
        String url = redirect(web, "username=" + user + "&account_type=" + account + "&answer=allow");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        idle();
    }

    private WebView openSignIn(QuizletActivity activity, int loginButton) {
        activity.findViewById(loginButton).performClick();
        idle();
        // After the click the activity shows its web view, which the shadow lets the test read.
        return activity.findViewById(R.id.oauth_web_view);
    }

    /** Answers the sign-in page that the web view was sent to, and returns where the server redirects. */
    private String redirect(WebView web, String answers) throws IOException {
        // The shadow records the URL the app loaded, which must be the server's authorize page.
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith(server.base() + "/authorize?"));
        // The page must carry a username field, which shows it is the sign-in form.
        assertTrue(get(page).contains("name=\"username\""));
        // client_id and state are copied from the app's request, so the server ties the answer to
        // it and puts the same state in the redirect.
        String form = "client_id=" + Uri.parse(page).getQueryParameter("client_id") + "&state="
                + Uri.parse(page).getQueryParameter("state") + "&" + answers;
        HttpURLConnection connection = (HttpURLConnection) new URL(server.base() + "/authorize").openConnection();
        // Redirects are not followed, so the Location header, the URL the app must handle, can be
        // read.
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    private static String get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            // ISO-8859-1 maps each byte to one character, so binary bodies such as images survive
            // as strings.
            return bytes.toString(StandardCharsets.ISO_8859_1);
        }
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private ListFragment list(QuizletActivity activity) {
        // findFragmentByTag gives null when no list is shown, which the recreation test checks
        // against.
        return (ListFragment) activity.getSupportFragmentManager().findFragmentByTag(context.getString(R.string.quizlet_list_tag));
    }

    private static boolean menuShowsImport(QuizletActivity activity) {
        android.support.v7.widget.Toolbar toolbar = activity.findViewById(R.id.quizlet_toolbar);
        // The import item sits in the toolbar menu and is visible only while results are listed.
        return toolbar.getMenu().findItem(R.id.import_quizlet_set).isVisible();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(context.getString(R.string.preferences_key), Context.MODE_PRIVATE);
    }

    private static String text(QuizletActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs everything queued on the main looper, including the results of the background tasks
        // that have already run.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
