package support.core.adapter;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import support.core.faq.FaqManager;

/** The FAQ list, all of it or the questions that match a search. */
public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.Holder> {
    private final Activity activity;
    /**
     * Empty until filter or resetFilter runs.
     */
    private List<FaqManager.Faq> shown = Collections.emptyList();

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }

    public FaqAdapter(Activity activity) {
        this.activity = activity;
    }

    private static List<FaqManager.Faq> loaded() {
        FaqManager.LoadResult result = FaqManager.getInstance().getLastResult();
        // No load yet gives an empty list. After a failed load, this is the stored list, which may
        // itself be empty.
        return result == null ? Collections.<FaqManager.Faq>emptyList() : result.faqs;
    }

    /**
     * keeps the questions whose title or answer contains the query, ignoring case; it may run on a
     * worker thread, and the list changes on the main thread, where the list is told of it
     */
    public void filter(String query) {
        // Spaces around the query are ignored. Locale.ROOT keeps case folding the same in every
        // device language.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        final List<FaqManager.Faq> matches = new ArrayList<>();
        for (FaqManager.Faq faq : loaded()) {
            if (faq.title.toLowerCase(Locale.ROOT).contains(needle) || faq.body.toLowerCase(Locale.ROOT).contains(needle)) {
                matches.add(faq);
            }
        }
        // Matches are built on the calling thread and swapped in only on the main thread, so the
        // list never changes under a layout pass.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shown = matches;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Unlike filter, this must be called on the main thread, since it notifies directly.
     */
    public void resetFilter() {
        shown = loaded();
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(new TextView(activity));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ((TextView) holder.itemView).setText(shown.get(position).title);
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }
}
