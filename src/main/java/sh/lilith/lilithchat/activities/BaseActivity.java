package sh.lilith.lilithchat.activities;

import net.neevek.android.lib.paginize.PageActivity;

/** The chat screens' activity: a Paginize page stack. */
public abstract class BaseActivity extends PageActivity {
}
