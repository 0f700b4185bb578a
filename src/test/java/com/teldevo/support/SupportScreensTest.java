/*
 * Opens the support screens through their own launch methods and Robolectric activity controllers,
 * then checks what they show and send, with host.server serving the FAQ and receiving tickets and
 * attachments. setUp adds three FAQ entries, so most list checks count against three rows, and
 * tearDown stops whichever server the field points to. Screens load in the background, so
 * assertions wait through the visible and listSize conditions, which GameHost.await polls until
 * they hold. Tests that depend on Preferences write the values before building the screen they
 * check.
 */
package com.teldevo.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.withoutui.GameHost;
import com.galnotra.stub.StandInServer;
import com.teldevo.support.activity.ChatActivity;
import com.teldevo.support.activity.HomeActivity;
import com.teldevo.support.activity.ImageBrowseActivity;
import com.teldevo.support.activity.TicketActivity;
import com.teldevo.support.widget.image.PhotoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.Callable;

import app.resources.values.SdkInfo;
import support.core.adapter.FaqAdapter;
import support.core.request.TicketRequest;
import support.core.storage.Preferences;
import support.core.util.ImageLoader;

/** The support screens, started as a host app starts them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SupportScreensTest {
    private GameHost host;
    /**
     * Starts as host.server but can be replaced by a server restarted on the same port, which is
     * why tearDown stops this field rather than host.server.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        host = new GameHost(true);
        server = host.server;
        server.addFaq("How do I get a refund?", "Write to us with your order number.");
        server.addFaq("I forgot my password", "Use the forgotten password link.");
        server.addFaq("The game does not start", "Update the game, then start it again.");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A thin wrapper so tests can pass the polling conditions below to GameHost.await.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        GameHost.await(done);
    }

    /**
     * True once the view is VISIBLE; INVISIBLE and GONE both count as not yet.
     */
    private static Callable<Boolean> visible(final View view) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        };
    }

    /**
     * Checks the adapter's item count, not the views laid out, so it holds even for rows scrolled
     * out of sight.
     */
    private static Callable<Boolean> listSize(final RecyclerView list, final int size) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == size;
            }
        };
    }

    /**
     * Writes an 8 by 6 bitmap as a PNG to a temp file; the image browser test later checks the
     * decoded width of 8.
     */
    private File pngFile() throws Exception {
        File file = File.createTempFile("attachment", ".png");
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * Calls TicketActivity.launch so the intent is the one the screen builds itself, takes it from
     * the shadow's record of started activities, adds any extras and only then creates the
     * activity, so the extras are present when the form reads them.
     */
    private TicketActivity startTicket(Intent extras) {
        TicketActivity.launch(host.activity);
        Intent intent = Shadows.shadowOf(host.activity).getNextStartedActivity();
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(TicketActivity.class, intent).setup().get();
    }

    private static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static View submitButton(TicketActivity ticket) {
        return ticket.findViewById(R.id.dk__submit_icon);
    }

    @Test
    public void homeShowsTheFaqAndSearchesIt() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.dk__home_faq_list);
        // The container is shown first and the three rows arrive after it; both are awaited
        // because the load runs in the background.
        await(visible(home.findViewById(R.id.dk__home_faq_container)));
        await(listSize(list, 3));
        assertEquals(View.GONE, home.findViewById(R.id.dk__home_loading_container).getVisibility());
        // The footer text ends with the SDK version string.
        assertTrue(((TextView) home.findViewById(R.id.dk__bottom_powered_text)).getText().toString().endsWith(SdkInfo.getVersion()));

        EditText search = home.findViewById(R.id.dk__home_search_input);
        search.setText("PASSWORD");
        await(listSize(list, 1));
        // No entry contains this word, so the no-result view replaces the list.
        search.setText("dragons");
        await(visible(home.findViewById(R.id.dk__home_search_no_result_container)));
        assertEquals(View.GONE, list.getVisibility());

        // Clearing resets the text and restores all three rows at once, which is checked without
        // waiting.
        home.findViewById(R.id.dk__home_search_clear).performClick();
        assertEquals("", search.getText().toString());
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, home.findViewById(R.id.dk__home_search_no_result_container).getVisibility());
    }

    @Test
    public void aSearchClearedBeforeItRunsLeavesTheWholeListAndEachSearchTellsTheList() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.dk__home_faq_list);
        await(listSize(list, 3));
        final int[] changes = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        ((FaqAdapter) list.getAdapter()).filter("refund");
        // Filtering the adapter directly notifies the observer before filter returns, as this
        // check with no wait shows.
        assertEquals(1, changes[0]);

        EditText search = home.findViewById(R.id.dk__home_search_input);
        // Two searches in quick succession, the last one empty.
        search.setText("PASSWORD");
        search.setText("");
        // Waits for at least three more change notifications after the direct one, then checks
        // that the empty text's full list wins over the earlier one-row result.
        await(() -> changes[0] >= 4);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void aFailedLoadOffersARefreshThatLoadsAgain() throws Exception {
        int port = server.getPort();
        // Stopped before the screen opens, so its first FAQ load fails.
        server.stop();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View refresh = home.findViewById(R.id.dk__home_refresh_container);
        await(visible(refresh));
        assertEquals(View.GONE, home.findViewById(R.id.dk__home_faq_container).getVisibility());

        // Restarted on the same port so requests from the already open screen reach the new
        // server; only one entry is added, so a list of one row shows that the refresh really
        // loaded again.
        server = StandInServer.start(port);
        server.addFaq("How do I get a refund?", "Write to us.");
        refresh.performClick();
        await(visible(home.findViewById(R.id.dk__home_faq_container)));
        await(listSize((RecyclerView) home.findViewById(R.id.dk__home_faq_list), 1));
    }

    @Test
    public void chatWithUsOpensTheTicketFormWhenConversationsAreEnabled() throws Exception {
        HomeActivity closed = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With the default preference the chat button is INVISIBLE, which keeps its space, rather
        // than GONE.
        assertEquals(View.INVISIBLE, closed.findViewById(R.id.dk__home_chat_with_us).getVisibility());

        // Written before the second screen is built, which is the screen checked here.
        Preferences.getInstance().putBoolean("enable_conversation", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View chat = home.findViewById(R.id.dk__home_chat_with_us);
        assertEquals(View.VISIBLE, chat.getVisibility());
        chat.performClick();
        // The click starts the ticket form, read from the shadow's record of started activities.
        assertEquals(TicketActivity.class.getName(),
                Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ticketWithAnAttachmentIsSentAndOpensTheChat() throws Exception {
        // Granted up front so the attachment cell goes on to open the content picker.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        final TicketActivity ticket = startTicket(null);
        fill(ticket, R.id.dk__ticket_name_input, "Ana");
        fill(ticket, R.id.dk__ticket_email_input, "ana@example.com");
        fill(ticket, R.id.dk__ticket_problem_input, "My gems are gone");

        RecyclerView grid = ticket.findViewById(R.id.dk__ticket_recycler_view);
        // Measured and laid out by hand so the grid has child views; the first child is the cell
        // that opens the picker.
        grid.measure(0, 0);
        grid.layout(0, 0, 600, 600);
        grid.getChildAt(0).performClick();
        // The picker is started for a result with ACTION_GET_CONTENT, and receiveResult hands back
        // the temp PNG's file Uri as if the user had chosen it.
        Intent album = Shadows.shadowOf(ticket).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        Shadows.shadowOf(ticket).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pngFile())));

        assertTrue(submitButton(ticket).isEnabled());
        submitButton(ticket).performClick();
        // The activity finishes once the server accepts the ticket.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ticket.isFinishing();
            }
        });
        // The last ticket body is JSON text; the checks look for the name field, the email, the
        // problem text and an attachments array whose first entry is a string.
        String sent = server.lastTicket();
        assertTrue(sent.contains("\"name\":\"Ana\"") && sent.contains("ana@example.com") && sent.contains("My gems are gone"));
        assertTrue(sent.contains("\"attachments\":[\""));
        // Set after a successful send, and the chat screen is the next activity started.
        assertTrue(Preferences.getInstance().getBoolean("has_ongoing_ticket"));
        assertEquals(ChatActivity.class.getName(), Shadows.shadowOf(ticket).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ticketFormRefusesEmptyFieldsAndShowsAFailedSubmit() throws Exception {
        final TicketActivity ticket = startTicket(null);
        fill(ticket, R.id.dk__ticket_problem_input, "My gems are gone");
        // A problem alone does not enable submit; adding a name does, even with the email left
        // empty.
        assertFalse(submitButton(ticket).isEnabled());
        fill(ticket, R.id.dk__ticket_name_input, "Ana");
        assertTrue(submitButton(ticket).isEnabled());

        // Stopping the server makes the submit fail.
        server.stop();
        submitButton(ticket).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The failure shows as a DialogFragment tagged "TicketActivity" whose class is
                // ErrorDialogFragment; the form stays open and has_tickets stays false.
                return ticket.getSupportFragmentManager().findFragmentByTag("TicketActivity") instanceof DialogFragment
                        && ticket.getSupportFragmentManager().findFragmentByTag("TicketActivity").getClass().getSimpleName().equals("ErrorDialogFragment");
            }
        });
        assertFalse(ticket.isFinishing());
        assertFalse(Preferences.getInstance().getBoolean("has_tickets"));
    }

    @Test
    public void ticketFormIsPrefilledFromPurchasePropertiesOrSavedPreferences() throws Exception {
        // The properties string passed as an extra ends up at the end of the problem text, while
        // the name field stays empty.
        Intent purchase = new Intent().putExtra("propertiesString", "order=42");
        TicketActivity prefilled = startTicket(purchase);
        assertTrue(((EditText) prefilled.findViewById(R.id.dk__ticket_problem_input)).getText().toString().endsWith("order=42"));
        assertEquals("", ((EditText) prefilled.findViewById(R.id.dk__ticket_name_input)).getText().toString());

        // A name and email saved in Preferences fill those fields on the next form.
        Preferences.getInstance().putString("name", "Ana");
        Preferences.getInstance().putString("email", "ana@example.com");
        TicketActivity saved = startTicket(null);
        assertEquals("Ana", ((EditText) saved.findViewById(R.id.dk__ticket_name_input)).getText().toString());
        assertEquals("ana@example.com", ((EditText) saved.findViewById(R.id.dk__ticket_email_input)).getText().toString());
    }

    @Test
    public void aPrefilledProblemTheUserEditedStaysWhenTheFormComesBack() throws Exception {
        TicketActivity.launch(host.activity);
        Intent intent = Shadows.shadowOf(host.activity).getNextStartedActivity().putExtra("propertiesString", "order=42");
        // Built with the properties extra, so the problem field starts prefilled before the user's
        // text replaces it.
        ActivityController<TicketActivity> controller = Robolectric.buildActivity(TicketActivity.class, intent).setup();
        fill(controller.get(), R.id.dk__ticket_problem_input, "My order 42 never came");
        // Taking the form through pause, stop, restart and resume must keep the edited text
        // instead of writing the prefill again.
        controller.pause().stop().restart().resume();
        assertEquals("My order 42 never came", ((EditText) controller.get().findViewById(R.id.dk__ticket_problem_input)).getText().toString());
    }

    @Test
    public void imageBrowserShowsAnImageFromAUrlOrAFile() throws Exception {
        File file = pngFile();
        // Sends a ticket with the PNG synchronously so the server holds an attachment for the URL
        // opened next; send returns true when the ticket was accepted.
        assertTrue(new TicketRequest(host.activity, "Ana", "", "a picture",
                Collections.singletonList(Uri.fromFile(file))).send());

        // The browser is opened with an http URL on the local server's port.
        ImageBrowseActivity.openImageUrl(host.activity, "http://127.0.0.1:" + server.getPort() + "/api/support/attachments/1");
        final ImageBrowseActivity fromUrl = Robolectric.buildActivity(ImageBrowseActivity.class,
                Shadows.shadowOf(host.activity).getNextStartedActivity()).setup().get();
        final PhotoView photo = fromUrl.findViewById(R.id.dk__image_browser);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return photo.getDrawable() instanceof BitmapDrawable;
            }
        });
        // A width of 8 matches the PNG written by pngFile, and the progress view is hidden once
        // the image is in.
        assertEquals(8, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        assertEquals(View.GONE, fromUrl.findViewById(R.id.dk__image_browse_progress).getVisibility());

        ImageBrowseActivity.openLocalImage(host.activity, file.getPath());
        ImageBrowseActivity fromFile = Robolectric.buildActivity(ImageBrowseActivity.class,
                Shadows.shadowOf(host.activity).getNextStartedActivity()).setup().recreate().get();
        final PhotoView local = fromFile.findViewById(R.id.dk__image_browser);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return local.getDrawable() instanceof BitmapDrawable;
            }
        });
        // No further activity was started, and the source file is still there after viewing.
        assertNull(Shadows.shadowOf(host.activity).getNextStartedActivity());
        assertNotNull(((BitmapDrawable) local.getDrawable()).getBitmap());
        assertTrue(file.exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAnswerThatIsNoImageIsAFailedLoad() throws Exception {
        // A one-element array so the anonymous callback can record which of its methods ran.
        final String[] result = {null};
        // The URL names a stylesheet on the server, so the answer is text rather than image data
        // and the loader must call onFailure.
        ImageLoader.getInstance().load(host.activity, "http://127.0.0.1:" + server.getPort() + "/api/support/faq.css", new ImageLoader.LoadCallback() {
            @Override
            public void onFailure() {
                result[0] = "failure";
            }

            @Override
            public void onLoaded(Bitmap bitmap) {
                result[0] = "loaded " + bitmap;
            }
        });
        await(() -> result[0] != null);
        assertEquals("failure", result[0]);
    }
}
