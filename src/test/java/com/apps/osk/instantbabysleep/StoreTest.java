/*
 * Robolectric tests of MainActivity's store actions: rating, sharing and the purchase dialog. Each
 * test starts the activity with startMain, clicks a view, and inspects the intents or dialogs that
 * the shadows recorded. canOpen registers a handler in the shadow package manager, so that a VIEW
 * intent for one exact URI counts as resolvable. The rate test relies on that registration to
 * steer which link is opened.
 */
package com.apps.osk.instantbabysleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class StoreTest extends AppCase {
    private static final String PAGE = "http://play.google.com/store/apps/details?id=com.apps.osk.instantbabysleep";

    /**
     * Only an intent whose action and data match this one resolves. The handler's package and
     * class names matter only in that some handler exists.
     */
    private static void canOpen(MainActivity main, String uri) {
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "viewer";
        handler.activityInfo.name = "viewer.View";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), handler);
    }

    @Test
    public void rateOpensTheMarketOrElseTheWebPage() {
        MainActivity main = startMain();
        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException. So which URI the rate click ends on depends on what canOpen
        // has registered.
        shadowOf(main.getApplication()).checkActivities(true);
        canOpen(main, PAGE);

        // Only the web page resolves at this point, and the started intent carries that page's
        // URI.
        main.findViewById(R.id.rateID).performClick();
        assertEquals(Uri.parse(PAGE), shadowOf(main).getNextStartedActivity().getData());

        // Once the market URI resolves as well, the same click starts the market link, so it wins
        // when both can open. getNextStartedActivity pops the queue, so this check sees only the
        // second click.
        canOpen(main, "market://details?id=com.apps.osk.instantbabysleep");
        main.findViewById(R.id.rateID).performClick();
        assertEquals("market://details?id=com.apps.osk.instantbabysleep",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareOffersTheStoreLinkWithTheAppName() {
        MainActivity main = startMain();
        main.findViewById(R.id.shareId).performClick();

        // Sharing goes through a chooser, and the actual share intent is nested in it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(PAGE, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Instant Baby Sleep", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void thePurchaseListShowsTheThreeItemsAndATapAsksTheStoreToBuy() {
        MainActivity main = startMain();
        main.findViewById(R.id.buyId).performClick();
        // getLatestDialog returns the dialog that the buy click has just shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListAdapter items = ((ListView) dialog.findViewById(R.id.purchaseListID)).getAdapter();

        assertEquals(3, items.getCount());
        String[] shown = {"Remove ads", "Premium", "Premium monthly"};
        int[] backgrounds = {R.drawable.dark_back_ground, R.drawable.light_back_ground, R.drawable.dark_back_ground};
        // Each row is checked for its label and for its background, which alternates dark, light,
        // dark. getCreatedFromResId gives the drawable resource the background was loaded from.
        for (int i = 0; i < 3; i++) {
            View row = items.getView(i, null, null);
            assertEquals(shown[i], ((TextView) row.findViewById(R.id.itemNameID)).getText().toString());
            assertEquals(backgrounds[i], shadowOf(row.findViewById(R.id.backLayoutID).getBackground()).getCreatedFromResId());
        }

        // A fresh view is built for position 1 ("Premium"), and its background layout is clicked,
        // since that layout is the row's click target.
        items.getView(1, null, null).findViewById(R.id.backLayoutID).performClick();
        // The buy flow goes through startIntentSenderForResult with request code 1001. The same
        // request also appears as a started-for-result intent, whose sku extra names the product,
        // premium_user.
        ShadowActivity.IntentSenderRequest request = shadowOf(main).getLastIntentSenderRequest();
        assertEquals(1001, request.requestCode);
        assertEquals("premium_user", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("sku"));

        // The keyboard is shown first so that the next click can prove that tapping the big
        // background hides it.
        InputMethodManager keyboard = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(dialog.findViewById(R.id.exitID), 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        dialog.findViewById(R.id.bigBackGroundID).performClick();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        // The exit button is expected to dismiss the dialog.
        dialog.findViewById(R.id.exitID).performClick();
        assertFalse(dialog.isShowing());
    }
}
