/*
 * Holds the views of one comment row and sends like or dislike votes for that comment. Tapping
 * either button records which one was hit in whichClick. If the user is signed in, the tap starts
 * getLikeDislike, which copies that choice, requests the vote URL off the UI thread and writes the
 * returned count back onto the tapped button. Without sign-in the tap opens LoginActivity instead.
 * CommentAdapter fills in uniqueId and entryId on each bind, so a request uses the comment shown
 * in the row at tap time.
 */
package com.torsarel.janebi;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentHolder extends RecyclerView.ViewHolder {

    /**
     * 0 means like and 1 means dislike; likeDisLike sets it before the task is created.
     */
    byte whichClick = 0;
    /**
     * Static, and rewritten from the same string resource by each holder's constructor.
     */
    private static String LikeDislikeUrl = "";
    Context context;
    Button btnLike, btnDisLike;
    /**
     * Set in the background when the vote response is null, then read and reset in onPostExecute;
     * every vote task of this holder shares it.
     */
    Boolean likeDislikeJsonError = false;
    String entryId;
    String uniqueId;
    boolean showButtonExpand = false;

    TextView commentAuthor, commentDate, commentMessage;
    ImageView commentLogo;
    RelativeLayout childsLayout, commentParent, commentBox;
    TypefacedTextView countChilds;
    ImageButton expandAnswer;

    /**
     * Looks up each child view once so binds can reuse them; context is the one CommentAdapter was
     * built with.
     */
    CommentHolder(final View itemView, Context context) {
        super(itemView);

        commentAuthor = (TextView) itemView.findViewById(R.id.commentAuthor);
        commentDate = (TextView) itemView.findViewById(R.id.commentDate);
        commentMessage = (TextView) itemView.findViewById(R.id.commentMessage);
        commentLogo = (ImageView) itemView.findViewById(R.id.commentLogo);
        childsLayout = (RelativeLayout) itemView.findViewById(R.id.childs_layout);
        countChilds = (TypefacedTextView) itemView.findViewById(R.id.count_childs);
        expandAnswer = (ImageButton) itemView.findViewById(R.id.expand_answer);
        commentParent = (RelativeLayout) itemView.findViewById(R.id.comment_parent);
        commentBox = (RelativeLayout) itemView.findViewById(R.id.comment_box);

        this.context = context;

        btnLike = (Button) itemView.findViewById(R.id.btnLike);
        btnDisLike = (Button) itemView.findViewById(R.id.btnDisLike);

        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likeDisLike((byte) 0);
            }
        });
        btnDisLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likeDisLike((byte) 1);
            }
        });

        LikeDislikeUrl = context.getString(R.string.vote_comment_url);

    }

    private void likeDisLike(byte which) {
        whichClick = which;

        // Unsigned users are sent to LoginActivity and no request is made. The new-task flag is
        // needed because context is not necessarily an Activity.
        if (!GC.signIn) {
            GC.monitorLog("You Dont Have Permision For Like or DisLike, Please SignIn. " + uniqueId);

            // Launching Login Screen
            Intent signIntent = new Intent(context, LoginActivity.class);

            // Add new Flag to start new Activity
            signIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Starting Login Activity
            context.startActivity(signIntent);

        } else {
            GC.monitorLog("You Are SignIn.");
            // The task's field initializer copies whichClick during this construction, before
            // execute; uniqueId is passed as an argument at tap time.
            new getLikeDislike().execute(LikeDislikeUrl, uniqueId);

        }
    }

    class getLikeDislike extends AsyncTask<String, String, Integer> {

        // The button tapped for this vote, kept when another tap follows.
        private final byte whichClick = CommentHolder.this.whichClick;

        private int errorCode = -1;
        private String errorString = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Integer doInBackground(String... args) {

            String LikeDislikeUrl = args[0], whichClickStr,
                    uniqueId = args[1];

            int vote = 0;

            // 0 maps to vote_type like and any other value maps to dislike.
            if (whichClick == 0)
                whichClickStr = "like";
            else
                whichClickStr = "dislike";

            // Building Parameters
            List<NameValuePair> params = new ArrayList<>();

            JSONParser LikeDislikeParser = new JSONParser();

            // The comment id and vote type are appended to the vote URL as query parameters before
            // GC.makeFullAddress adds the private key.
            String fullAddress = GC.makeFullAddress(LikeDislikeUrl +
                            "vote_comment=" + uniqueId +
                            "&vote_type=" + whichClickStr,
                    "",
                    GC.privateKey, context);

            GC.monitorLog(fullAddress);

            JSONObject json = LikeDislikeParser.makeHttpRequest(fullAddress, "GET", params, 15000);

            try {
                if (json != null) {
                    // When both error_code and error exist they are stored and vote stays 0;
                    // otherwise the catch branch runs.
                    try {
                        errorCode = json.getInt("error_code");
                        errorString = json.getString("error");
                    } catch (Exception e) {
                        // errorCode is still -1 unless error_code was read but error was missing.
                        // In that case the code is only logged, and 2000 is logged as Duplicate.
                        if (errorCode == -1) {
                            // A missing vote key throws JSONException, which is caught below, and
                            // 0 is returned.
                            vote = json.getInt("vote");
                            GC.monitorLog("Vote is " + vote);
                        } else {
                            GC.monitorLog(errorCode + "");
                            if (errorCode == 2000)
                                GC.monitorLog("Duplicate");
                        }
                    }
                } else
                    likeDislikeJsonError = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 0 means there is no new count, whatever the reason.
            return vote;
        }

        protected void onPostExecute(Integer vote) {

            // A null response skips all feedback. A positive vote replaces the tapped button's
            // number: a dislike returning 12 sets btnDisLike from GC.toPersianNumber("12").
            // Otherwise a stored error_code shows errorString as a toast.
            if (!likeDislikeJsonError) {
                if (vote > 0) {
                    if (whichClick == 0)
                        btnLike.setText(GC.toPersianNumber(String.valueOf(vote)));
                    else
                        btnDisLike.setText(GC.toPersianNumber(String.valueOf(vote)));

                } else if (errorCode != -1)
                    GC.makeToast(context, errorString);

            }
            // Reset so the next vote from this holder starts clean.
            likeDislikeJsonError = false;
        }
    }
}
