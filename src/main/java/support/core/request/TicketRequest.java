/*
 * Builds a JSON ticket from the form fields and the attached images, posts it to support_host plus
 * /api/support/tickets, and reports whether the server accepted it. Each attachment Uri is read in
 * full through the content resolver and Base64-encoded without line breaks, in list order. send
 * does network I/O on the calling thread, so it has to run off the main thread. The name and email
 * are saved in Preferences only when the ticket is accepted.
 */
package support.core.request;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import support.core.config.SupportConfig;
import support.core.storage.Preferences;

/** Sends a ticket (name, email, problem and attached images) to the support server. Blocks. */
public class TicketRequest {
    private final Context context;
    private final String name;
    private final String email;
    private final String problem;
    private final List<Uri> attachments;

    public TicketRequest(Context context, String name, String email, String problem, List<Uri> attachments) {
        this.context = context;
        this.name = name;
        this.email = email;
        this.problem = problem;
        this.attachments = attachments;
    }

    /** true when the server took the ticket; the name and email are then kept for the next form */
    public boolean send() throws Exception {
        // In org.json, put with a null value removes the key, so a null name, email or problem is
        // left out of the ticket.
        JSONObject ticket = new JSONObject();
        ticket.put("name", name);
        ticket.put("email", email);
        ticket.put("problem", problem);
        JSONArray images = new JSONArray();
        for (Uri uri : attachments) {
            // All images are read into memory before the connection opens. An unreadable Uri makes
            // send throw before anything is sent.
            images.put(Base64.encodeToString(read(uri), Base64.NO_WRAP));
        }
        ticket.put("attachments", images);

        URL url = new URL(SupportConfig.getInstance().getString("support_host") + "/api/support/tickets");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(ticket.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            // Any status other than 200 counts as a refusal, including other 2xx codes.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            JSONObject answer = new JSONObject(new String(readAll(connection.getInputStream()), StandardCharsets.UTF_8));
            // A 200 whose body has an "error" key is still a refusal. A body that is not a JSON
            // object makes send throw instead.
            if (answer.has("error")) {
                return false;
            }
        } finally {
            // Runs on every way out of the try, including the early false returns and exceptions.
            connection.disconnect();
        }
        // Reached only after a 200 response without an "error" key.
        Preferences prefs = Preferences.getInstance();
        prefs.putString("name", name);
        prefs.putString("email", email);
        return true;
    }

    private byte[] read(Uri uri) throws Exception {
        return readAll(context.getContentResolver().openInputStream(uri));
    }

    /**
     * Reads to the end of the stream in 8 KB chunks and closes the stream even when reading fails.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }
}
