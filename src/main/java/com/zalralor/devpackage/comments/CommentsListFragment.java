/*
 * Shows the comments for the host detail screen's item and posts new ones, using the backend path
 * comments/ followed by the host's guid. The host must be a BaseDetailActivity: it supplies the
 * guid, receives the comment count after each load and receives the text after each successful
 * post. Requests go through HttpClient, whose callbacks run on the main thread. Both callbacks
 * check getActivity() before reaching the host.
 */
package com.zalralor.devpackage.comments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zalralor.framework.BaseDetailActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;

import net.manageapps.ENTER.R;

import org.json.JSONArray;

/**
 * The comments of the detail screen's item, and a field to post one.
 */
public class CommentsListFragment extends Fragment {

    public static final String TAG = CommentsListFragment.class.getName();

    /**
     * Kept when the view is recreated: onCreateView creates it only when it is null, so comments
     * already loaded stay shown and the first load is skipped.
     */
    private ArrayAdapter<String> adapter;
    private EditText commentField;
    private View progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_comments, container, false);
        progress = view.findViewById(R.id.progress);
        commentField = (EditText) view.findViewById(R.id.comment_field);
        if (adapter == null) {
            adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        }
        ((ListView) view.findViewById(R.id.list)).setAdapter(adapter);
        view.findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment();
            }
        });
        // Not a refresh: this loads only when the adapter is empty, and shows the spinner while it
        // does.
        getComments(false, true);
        return view;
    }

    /**
     * Loads the comments; without refresh only when none are shown yet.
     */
    public void getComments(boolean refresh, boolean showProgress) {
        // For example, a recreated view that already holds 3 comments returns here; a refresh of
        // true always reloads.
        if (!refresh && !adapter.isEmpty()) {
            return;
        }
        if (showProgress) {
            progress.setVisibility(View.VISIBLE);
        }
        HttpClient.get().request(commentsUrl(), null, new HttpClient.Callback() {
            @Override
            public void onResponse(String body) {
                // The spinner is hidden whether or not the request failed; a null body leaves the
                // previous list as it was.
                progress.setVisibility(View.GONE);
                if (body != null && getActivity() != null) {
                    showComments(body);
                }
            }
        });
    }

    public void showKeyboard() {
        commentField.requestFocus();
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(commentField, InputMethodManager.SHOW_IMPLICIT);
    }

    private void showComments(String body) {
        try {
            final JSONArray comments = new JSONArray(body);
            // Cleared only after the body has parsed as a JSON array, so a malformed body keeps
            // the old list.
            adapter.clear();
            for (int i = 0; i < comments.length(); i++) {
                adapter.add(comments.getString(i));
            }
            ((BaseDetailActivity) getActivity()).updateCommentsCount(comments.length());
        } catch (Exception e) {
            L.e(TAG, "comments", e);
        }
    }

    private void postComment() {
        // Trimmed, so a comment of only spaces counts as empty.
        final String text = commentField.getText().toString().trim();
        if (text.isEmpty()) {
            // The message id doubles as the toast id, so repeated taps replace the showing toast
            // instead of stacking new ones.
            MoroToast.makeText(R.string.empty_comment, Toast.LENGTH_SHORT, R.string.empty_comment);
            return;
        }
        HttpClient.get().request(commentsUrl(), text, new HttpClient.Callback() {
            @Override
            public void onResponse(String body) {
                if (body != null && getActivity() != null) {
                    // The field is cleared only on success, so a failed post keeps the typed text
                    // for another try.
                    commentField.setText("");
                    ((BaseDetailActivity) getActivity()).onCommentPostedSuccessfully(text);
                }
            }
        });
    }

    private String commentsUrl() {
        // A relative path; HttpClient resolves it against the backend URL.
        return Strings.build("comments/", ((BaseDetailActivity) getActivity()).getGuid());
    }
}
