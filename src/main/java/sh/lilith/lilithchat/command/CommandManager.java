/*
 * Loads the chat command table from the server through load and answers lookups by command key
 * through getCommand. Each entry of the answer's "commands" array becomes a ChatCommand with its
 * CommandItem list, stored under the entry's "command" string. getCommand therefore returns null
 * until a load has succeeded, or for an unknown key.
 */
package sh.lilith.lilithchat.command;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import sh.lilith.lilithchat.core.net.ApiClient;
import sh.lilith.lilithchat.core.net.ResponseCallback;

/** The chat commands (such as "/gift") and the items each offers, loaded from the chat server when the chat SDK starts. */
public class CommandManager {
    private static final CommandManager INSTANCE = new CommandManager();
    /**
     * Written only in the ApiClient callback, which runs on the main thread.
     */
    private final Map<String, ChatCommand> commands = new HashMap<String, ChatCommand>();

    public static class ChatCommand {
        public String title;
        public Collection<CommandItem> items = new ArrayList<CommandItem>();
    }

    public static class CommandItem {
        public String title;
        public String description;
        public String icon;
    }

    public static CommandManager getInstance() {
        return INSTANCE;
    }

    public ChatCommand getCommand(String command) {
        return commands.get(command);
    }

    public void load() {
        ApiClient.post("/whmp/commands", "{}", new ResponseCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, int errCode, String errMsg) {
                // A failed request or an answer without "commands" returns before the clear, so
                // the previous table stays in place.
                JSONArray list = errCode == 0 ? jsonObject.optJSONArray("commands") : null;
                if (list == null) {
                    return;
                }
                // Clearing first drops commands the server no longer lists; a later entry with the
                // same "command" key replaces an earlier one.
                commands.clear();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject json = list.optJSONObject(i);
                    ChatCommand command = new ChatCommand();
                    command.title = json.optString("title");
                    JSONArray items = json.optJSONArray("items");
                    for (int j = 0; items != null && j < items.length(); j++) {
                        CommandItem item = new CommandItem();
                        item.title = items.optJSONObject(j).optString("title");
                        item.description = items.optJSONObject(j).optString("description");
                        // The null default leaves icon null when an item has none, whereas a
                        // missing title or description becomes an empty string.
                        item.icon = items.optJSONObject(j).optString("icon", null);
                        command.items.add(item);
                    }
                    commands.put(json.optString("command"), command);
                }
            }
        });
    }
}
