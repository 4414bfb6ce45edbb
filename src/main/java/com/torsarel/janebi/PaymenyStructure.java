package com.torsarel.janebi;

import java.io.Serializable;

/**
 * What CheckOut posts to the bank: the form's action page and its post data. Serializable, so it
 * travels in the intent that starts CheckOut.
 */
public class PaymenyStructure implements Serializable {
    private String actionPage, postData;

    public String getActionPage() {
        return actionPage;
    }

    public void setActionPage(String _actionPage) {
        actionPage = _actionPage;
    }

    public String getPostData() {
        return postData;
    }

    public void setPostData(String _postData) {
        postData = _postData;
    }
}
