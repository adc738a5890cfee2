package com.pelrarel.kangaroo.quizlet;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrarel.kangaroo.R;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.gson.GsonFactory;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * List of flashcard sets that loads further pages as the user scrolls near the end. Check and
 * uncheck events go to the host activity through QuizletSetSelectedCallback.
 */
public class QuizletListFragment extends ListFragment implements AbsListView.OnScrollListener {

    public static final String QUIZLET_LIST_MODE = "quizlet_list_mode";
    public static final String QUIZLET_CALL_URL = "quizlet_call_url";

    private String callUrl;
    static final HttpTransport transport = new NetHttpTransport();
    static final JsonFactory jsonFactory = new GsonFactory();
    private HttpRequestFactory requestFactory;

    private ArrayList<QuizletFlashcardSet> sets;

    private int totalPages = 0;
    private int page = 0;

    private QuizletSetSelectedCallback callback;
    private BaseAdapter adapter;

    private boolean fetchingNextPage = false;

    private QuizletList resultList;

    /**
     * This no-op callback is the default until onAttach replaces it, so callback is never null.
     */
    private static final QuizletSetSelectedCallback noOpCallback = new QuizletSetSelectedCallback() {

        @Override
        public void selectSet(int setId) {
            // do nothing
        }

        @Override
        public void deselectSet(int setId) {
            // do nothing
        }
    };

    public QuizletListFragment() {
        this.callback = noOpCallback;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement QuizletSetSelectedCallback. Attaching to any other
        // activity throws.
        if (activity instanceof QuizletSetSelectedCallback) {
            this.callback = (QuizletSetSelectedCallback) activity;
        } else {
            throw new IllegalStateException("Activity must implement quizlet fragment callbacks.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sets = new ArrayList<QuizletFlashcardSet>();

        // The fragment must be created with arguments. The call URL carries a "page=N" parameter
        // that QuizletNextPageTask rewrites for each further page.
        if (getArguments().containsKey(QUIZLET_CALL_URL)) {
            callUrl = getArguments().getString(QUIZLET_CALL_URL);
        }

        // Every request built by this factory passes through this initializer with the shared
        // jsonFactory.
        this.requestFactory = transport.createRequestFactory(new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest request) {
                request.setParser(new JsonObjectParser(jsonFactory));
            }
        });

        // The first page of sets comes from setQuizletResultList, called before onCreate. When the
        // system recreates the fragment from saved state it was not called, and the list starts
        // empty.
        if (resultList != null) {
            this.sets.addAll(resultList.flashcardSets);
        }
        adapter = new QuizletSetAdapter(getActivity(), sets);
        setListAdapter(adapter);
        // The fragment is retained across configuration changes, so the loaded sets, page counter
        // and fetch flag survive a rotation.
        setRetainInstance(true);
    }

    @Override
    public void onScroll(AbsListView absListView, int first, int visible, int total) {
        // Loading starts when the last visible row is within five rows of the end. For example,
        // first 10, visible 8 and total 22 gives 18 >= 17, so the next page loads.
        boolean loadMore = first + visible >= total - 5;

        // page equal to totalPages means nothing is left to fetch. fetchingNextPage keeps repeated
        // scroll callbacks from starting overlapping tasks.
        if (loadMore && page != totalPages && !fetchingNextPage) {
            fetchingNextPage = true;
            new QuizletNextPageTask().execute();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // do nothing, since onScroll is sufficient
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The scroll listener is attached here because the list view only exists once the view is
        // created.
        getListView().setOnScrollListener(this);
    }

    /**
     * Sets the quizlet list with flashcard sets in it and takes its paging state.
     */
    public void setQuizletResultList(QuizletList quizletResultList) {
        // page and totalPages decide both whether more pages are fetched and whether the last row
        // shows the loading indicator.
        this.resultList = quizletResultList;
        this.totalPages = resultList.totalPages;
        this.page = resultList.page;
    }

    public interface QuizletSetSelectedCallback {
        public void deselectSet(int setId);

        public void selectSet(int setId);
    }

    /**
     * The adapter wraps the fragment's own sets list, so adding to sets and calling
     * notifyDataSetChanged shows the new rows. Checked rows are tracked by position.
     */
    private class QuizletSetAdapter extends ArrayAdapter<QuizletFlashcardSet> implements CompoundButton.OnCheckedChangeListener {

        private final Context context;

        private final List<QuizletFlashcardSet> flashcardSets;

        // keeps track of what is checked
        private final ArrayList<Integer> itemChecked;

        public QuizletSetAdapter(Context context, List<QuizletFlashcardSet> sets) {
            super(context, R.layout.quizlet_set_layout, sets);
            this.context = context;
            this.flashcardSets = sets;
            itemChecked = new ArrayList<Integer>();
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            SetHolder holder;
            if (view == null) {
                view = ((Activity) context).getLayoutInflater().inflate(R.layout.quizlet_set_layout, viewGroup, false);
                holder = new SetHolder();
                holder.titleView = (TextView) view.findViewById(R.id.quizlet_flashcard_set_title);
                holder.descriptionView = (TextView) view.findViewById(R.id.quizlet_flashcard_set_description);
                holder.countView = (TextView) view.findViewById(R.id.quizlet_flashcard_count);
                holder.loadingView = (ProgressBar) view.findViewById(R.id.quizlet_loading);
                holder.selectCheckBox = (CheckBox) view.findViewById(R.id.quizlet_set_select);

                // set select box tag so we can save checkbox state between views
                holder.selectCheckBox.setTag(position);
                holder.selectCheckBox.setOnCheckedChangeListener(this);
                view.setTag(holder);
            } else {
                // Recycled rows get their checkbox tag reset to the new position, so check events
                // apply to the set now shown.
                holder = (SetHolder) view.getTag();
                holder.selectCheckBox.setTag(position);
            }

            final QuizletFlashcardSet set = flashcardSets.get(position);
            if (set != null) {
                holder.titleView.setText(set.setTitle);
                holder.titleView.setVisibility(View.VISIBLE);
                holder.countView.setText(set.termCount + " " + getString(R.string.flashcards));
                holder.countView.setVisibility(View.VISIBLE);
                holder.selectCheckBox.setVisibility(View.VISIBLE);
                // The checked state comes from itemChecked, not from the recycled checkbox, so
                // a reused row does not keep the previous row's check. The listener is off
                // meanwhile, so restoring the state selects or deselects nothing.
                holder.selectCheckBox.setOnCheckedChangeListener(null);
                holder.selectCheckBox.setChecked(itemChecked.contains(position));
                holder.selectCheckBox.setOnCheckedChangeListener(this);
                // if last item and more pages exist, show the loading indicator beside it
                holder.loadingView.setVisibility(position == flashcardSets.size() - 1 && page != totalPages ? View.VISIBLE : View.GONE);
            }
            return view;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // The tag holds the position set in getView. The callback receives that set's setId.
            if (isChecked) {
                itemChecked.add((Integer) compoundButton.getTag());
                callback.selectSet(flashcardSets.get((Integer) compoundButton.getTag()).setId);
            } else {
                // The cast to Integer makes this remove the matching value, not the element at
                // that index.
                itemChecked.remove((Integer) compoundButton.getTag());
                callback.deselectSet(flashcardSets.get((Integer) compoundButton.getTag()).setId);
            }
        }

        private class SetHolder {
            TextView titleView;
            TextView descriptionView;
            TextView countView;
            ProgressBar loadingView;
            CheckBox selectCheckBox;
        }
    }

    /**
     * Adds the next page of sets to the quizlet sets list.
     */
    private class QuizletNextPageTask extends AsyncTask<String, Void, QuizletList> {
        private String errorMessage = null;
        // Taken while the fragment is attached; the fetch may end after the user left the screen.
        private final String logTag = getString(R.string.log_tag);
        private String nextUrl;

        @Override
        protected QuizletList doInBackground(String... strings) {
            QuizletList result;
            try {
                // The URL text "page=N" is replaced with "page=N+1"; for example, on page 2
                // "page=2" becomes "page=3". If callUrl lacks that exact text, the same URL is
                // fetched again.
                int nextPage = page + 1;
                nextUrl = callUrl.replace("page=" + page, "page=" + nextPage);
                GenericUrl url = new GenericUrl(nextUrl);
                HttpResponse rsp = requestFactory.buildGetRequest(url).execute();

                // Values of 400 or above are treated as failures. The message is shown by
                // onPostExecute instead of adding sets.
                if (rsp.getStatusCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                    Log.e(logTag, "Error querying quizlet " + rsp.getStatusMessage());
                    errorMessage = "Error reading quizlet json response " + rsp.getStatusCode() + ": " + rsp.getStatusMessage();
                    result = null;
                } else {
                    result = rsp.parseAs(QuizletList.class);
                }
            } catch (Exception e) {
                Log.e(logTag, "Error reading quizlet json response " + e.getMessage());
                errorMessage = "Error reading quizlet json response " + e.getMessage();
                result = null;
            }

            return result;
        }

        @Override
        protected void onPostExecute(QuizletList result) {
            super.onPostExecute(result);
            // When an error occurred, sets, page and call url are left unchanged, and the next
            // scroll asks for the same page again. No message is shown once the user has left the
            // screen.
            if (errorMessage != null && !errorMessage.isEmpty()) {
                fetchingNextPage = false;
                if (isAdded()) {
                    Toast.makeText(getActivity(), "Error getting search results " + errorMessage, Toast.LENGTH_LONG).show();
                }
            } else {
                sets.addAll(result.flashcardSets);
                // the call url now points at the next page
                callUrl = nextUrl;
                page++;
                // The flag is cleared only after the new sets are added, so a scroll in between
                // cannot request the same page again.
                fetchingNextPage = false;
                adapter.notifyDataSetChanged();
            }
        }
    }
}
