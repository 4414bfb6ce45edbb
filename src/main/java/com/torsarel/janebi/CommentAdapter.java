/*
 * Binds a flat list of comment items to a RecyclerView and shows nested answers by indenting each
 * row by its level and alternating its background. Tapping a row's expand button starts
 * LoadComments, which fetches that comment's answers over HTTP off the UI thread. It then inserts
 * them into the same list directly after the parent, one level deeper, and marks the parent as
 * expanded. The static GC.expandButtonClicked flag lets only one such load run at a time across
 * all rows; it is set on tap and cleared when the load finishes. Each row's views and voting are
 * handled by CommentHolder.
 */
package com.torsarel.janebi;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentAdapter extends RecyclerView.Adapter<CommentHolder> {

    /**
     * The constructor replaces this with the caller's list, which is stored, not copied. That list
     * must allow add and remove, because insert and remove change it in place.
     */
    List<CommentItem> list = Collections.emptyList();
    Context context;
    /**
     * Highest position animated so far by setAnimation; starting at -1 lets position 0 animate
     * first.
     */
    private int lastPosition = -1;

    public CommentAdapter(List<CommentItem> list, Context context) {
        this.list = list;
        this.context = context;

    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comment_row_layout, parent, false);

        final CommentHolder holder = new CommentHolder(v, context);

        return holder;
    }

    @Override
    public void onBindViewHolder(final CommentHolder holder, final int position) {
        // Every field is rewritten on each bind because the holder may be recycled from another
        // row.
        holder.commentAuthor.setText(list.get(position).commentAuthor);
        holder.commentDate.setText(list.get(position).commentDate);
        holder.commentMessage.setText(list.get(position).commentMessage);
        holder.btnLike.setText(GC.toPersianNumber(list.get(position).like));
        holder.btnDisLike.setText(GC.toPersianNumber(list.get(position).disLike));
        // Copied into the holder so the expand click and the vote requests can build their URLs
        // from the row's current comment.
        holder.uniqueId = list.get(position).uniqueId;
        holder.entryId = list.get(position).entryId;
        holder.showButtonExpand = list.get(position).showButtonExpand;
        holder.countChilds.setVisibility(View.VISIBLE);

        GC.monitorLog("position: " + position + ", list.get(position).showButtonExpand: " + list.get(position).showButtonExpand);

        // level is stored as a string and parsed here; a non-numeric value throws
        // NumberFormatException during binding.
        int level = Integer.parseInt(list.get(position).level);

        if (level > 0) {

            // Backgrounds alternate by parity, so each answer differs from its parent: even levels
            // get comment_levelodd and odd levels get comment_leveleven.
            if (level % 2 == 0)
                holder.commentBox.setBackgroundResource(R.drawable.comment_levelodd);
            else
                holder.commentBox.setBackgroundResource(R.drawable.comment_leveleven);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The indent grows by 20 per level before going through GC.dpToPx; for level 3 the
            // value handed over is 60.
            params.rightMargin = GC.dpToPx(Integer.parseInt(list.get(position).level) * 20);
            params.bottomMargin = GC.dpToPx(5);
            holder.commentParent.setLayoutParams(params);
        } else {
            holder.commentBox.setBackgroundResource(R.drawable.comment_levelodd);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Top-level rows reset the margin to zero, since a recycled holder may still carry an
            // indented layout.
            params.rightMargin = 0;
            params.bottomMargin = GC.dpToPx(5);
            holder.commentParent.setLayoutParams(params);
        }

        // The flag comes from the item, not the holder, so a recycled view shows the button only
        // for items whose answers have not been loaded, without the fade left by its last item.
        if (holder.showButtonExpand) {
            holder.expandAnswer.clearAnimation();
            holder.expandAnswer.setVisibility(View.VISIBLE);
        } else
            holder.expandAnswer.setVisibility(View.GONE);

        // A new listener is set on every bind so it captures this row's holder and position. The
        // position and the parent's level are passed to LoadComments as strings.
        holder.expandAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while another expand load is running anywhere in the list.
                if (!GC.expandButtonClicked) {

                    GC.expandButtonClicked = true;
                    GC.monitorLog("Click Expand");

                    String commentUrlByParent = context.getString(R.string.comment_url_by_parent);

                    // Appends the parent's uniqueId as the parent parameter after the entry id.
                    String entryId = holder.entryId + "&parent=" + holder.uniqueId;
                    new LoadComments(holder).execute(
                            commentUrlByParent + entryId,
                            String.valueOf(position),
                            list.get(position).level);

                }
            }
        });

        // childs is the server's answer count. Zero or less hides the count line; otherwise the
        // line shows the number followed by the answer label.
        if (Integer.parseInt(list.get(position).childs) <= 0)
            holder.childsLayout.setVisibility(View.GONE);
        else {
            holder.childsLayout.setVisibility(View.VISIBLE);
            holder.countChilds.setText(
                    GC.toPersianNumber(list.get(position).childs) + " " + context.getString(R.string.answer));
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    private void setAnimation(View viewToAnimate, int position) {
        // Here is where we are going to implement our animation logic.
        // We will use the lastPosition variable to remember the last
        // position the View was in and then apply an animation if the
        // position has changed.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Adds to the shared list and announces the new row, then rebinds every row from there to the
     * end, because their positions have shifted.
     */
    public void insert(int position, CommentItem data) {
        list.add(position, data);
        notifyItemInserted(position);
        notifyItemRangeChanged(position, getItemCount());
    }

    /**
     * Finds the row through indexOf, which uses equals, and removes it; the rows after it are
     * rebound because their positions drop by one.
     */
    public void remove(CommentItem data) {
        int position = list.indexOf(data);
        list.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount());
    }

    /**
     * Fades the expand button from opaque to transparent over duration milliseconds. fillAfter
     * keeps it transparent afterwards, even though its visibility stays VISIBLE.
     */
    private void hideButton(int duration, final CommentHolder holder) {
        AlphaAnimation hideAnim = new AlphaAnimation(1, 0);
        hideAnim.setDuration(duration);
        hideAnim.setFillAfter(true);
        holder.expandAnswer.startAnimation(hideAnim);
    }

    /**
     * Takes three string arguments: the full request URL, the parent row's position and the
     * parent's level.
     */
    class LoadComments extends AsyncTask<String, String, Boolean> {

        private int errorCode = -1;
        private String errorString = "";

        CommentHolder holder;
        int position = 0, level = 1;
        // Each load collects its own answers.
        ArrayList<CommentItem> answerComments = new ArrayList<>();

        public LoadComments(CommentHolder holder) {
            this.holder = holder;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the UI thread, so it only fills answerComments; the shared list is changed
         * later in onPostExecute on the UI thread.
         */
        protected Boolean doInBackground(String... args) {
            String commentUrl = args[0];

            position = Integer.parseInt(args[1]);
            level = Integer.parseInt(args[2]);

            // Building Parameters
            List<NameValuePair> params = new ArrayList<>();

            String fullAddress = GC.makeFullAddress(commentUrl, "", GC.privateKey, context);

            GC.monitorLog(fullAddress);

            JSONParser jParser = new JSONParser();

            // A null result counts as failure.
            JSONObject json = jParser.makeHttpRequest(fullAddress, "GET", params, GC.jsonGetTimeOut);

            try {
                if (json != null) {
                    // A response counts as an error only when both error_code and error are
                    // present. If either is missing, the lookup throws and the catch reads the
                    // items array instead.
                    try {
                        errorCode = json.getInt("error_code");
                        errorString = json.getString("error");
                        return false;
                    } catch (Exception e) {
                        JSONArray commentsJson = json.getJSONArray("items");
                        for (int i = 0; i < commentsJson.length(); i++) {
                            JSONObject p = commentsJson.getJSONObject(i);

                            // Each answer sits one level deeper than the parent (a parent at level
                            // 1 gives level 2) and starts with its own expand button shown. The
                            // constructor takes id first, then entry_id.
                            CommentItem commentItem = new CommentItem(
                                    p.getString("id"),
                                    p.getString("entry_id"),
                                    p.getString("author"),
                                    GC.numberToDate(p.getString("date")),
                                    p.getString("message"),
                                    p.getString("like"),
                                    p.getString("deslike"),
                                    p.getString("childs"),
                                    String.valueOf(level + 1),
                                    true
                            );

                            answerComments.add(commentItem);

                        }
                    }

                } else {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }


        /**
         * After loading the answers, insert them below the parent comment
         **/
        protected void onPostExecute(Boolean answerCommentsSuccess) {

            if (answerCommentsSuccess) {

                // The tapped button stops taking clicks once its answers are in.
                holder.expandAnswer.setClickable(false);

                // Answers go right below the parent in server order: with the parent at position
                // 3, two answers land at 4 and 5.
                for (int count = 0; count < answerComments.size(); count++) {
                    insert(position + count + 1, answerComments.get(count));
                }

                // Clears the flag on the item so later binds of the parent hide the button;
                // notifyDataSetChanged then rebinds every row.
                list.get(position).showButtonExpand = false;
                notifyDataSetChanged();

                hideButton(750, holder);

            } else {
                // On failure the button stays usable so it can be tapped again.
                holder.expandAnswer.setClickable(true);
            }

            // Cleared on both paths so the next expand tap on any row is accepted.
            GC.expandButtonClicked = false;
        }
    }

}
