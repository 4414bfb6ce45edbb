/*
 * Record for one comment row. Every value, counts and nesting level included, is a string that
 * CommentAdapter parses when binding. showButtonExpand is the flag the adapter clears once the
 * comment's answers are loaded.
 */
package com.torsarel.janebi;

public class CommentItem {

    public String uniqueId, commentAuthor, commentDate, commentMessage, like, disLike, childs, entryId, level;
    public boolean showButtonExpand;

    /**
     * Takes entryId second, right after uniqueId and before the author, unlike the field order.
     */
    CommentItem(String uniqueId, String entryId, String commentAuthor, String commentDate, String commentMessage,
                String like, String disLike, String childs, String level, boolean showButtonExpand) {
        this.uniqueId = uniqueId;
        this.commentAuthor = commentAuthor;
        this.commentDate = commentDate;
        this.commentMessage = commentMessage;
        this.like = like;
        this.disLike = disLike;
        this.childs = childs;
        this.entryId = entryId;
        this.level = level;
        this.showButtonExpand = showButtonExpand;
    }
}
