/*
 * Routes a tapped in-app message button by its action URL: site URLs outside the static folder go
 * to GetPageInfo along with the campaign name, other http URLs open through GC.gotoWebAddress, and
 * any other text is started as an activity class in the app package.
 */
package com.torsarel.janebi.fiebase;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.InAppMessage;
import com.torsarel.janebi.AppStarter;
import com.torsarel.janebi.R;
import com.torsarel.janebi.GC;
import com.torsarel.janebi.GetPageInfo;

public class InAppMessagingClickListener implements FirebaseInAppMessagingClickListener {
    @Override
    public void messageClicked(InAppMessage inAppMessage, Action action) {

        String actionUrl = action.getActionUrl();
        String campaignName = inAppMessage.getCampaignMetadata().getCampaignName();
        GC.monitorLog("In App Messaging URL: " + actionUrl);
        Context context = AppStarter.getAppContext();

        // A null or empty URL is only logged, and nothing opens.
        if (actionUrl != null && !actionUrl.isEmpty()) {
            // Site URLs are tested before the general http branch, so only static-folder site
            // links reach the web-address path.
            if (actionUrl.startsWith(context.getString(R.string.site_address)) &&
                    !actionUrl.startsWith(context.getString(R.string.site_static_folder))) {
                new GetPageInfo(context).execute(actionUrl, campaignName);
            } else if (actionUrl.startsWith("http")) {
                GC.gotoWebAddress(actionUrl, context);
            } else {
                // Any other value is treated as an activity class name inside the app package
                try {
                    // For example, "Profile" resolves to the package name plus ".Profile";
                    // NEW_TASK is required because an application context, not an activity, starts
                    // it.
                    context.startActivity(
                            new Intent(
                                    context,
                                    Class.forName(context.getPackageName() + "." + actionUrl)
                            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    );
                } catch (Exception e) {
                    // An unknown class name or an undeclared activity ends here, and the user sees
                    // the link_not_found toast.
                    GC.monitorLog(e.toString());
                    GC.makeToast(
                            context,
                            context.getString(R.string.link_not_found)
                    );
                }
            }
        }
    }
}
