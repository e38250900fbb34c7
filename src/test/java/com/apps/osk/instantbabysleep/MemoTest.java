/*
 * Checks that Memo values survive a relaunch and that a value of the wrong type is dropped.
 * launch() clears Memo's cached file handles and opens the "memo-test" store again, as a new
 * process would.
 */
package com.apps.osk.instantbabysleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MemoTest extends AppCase {
    private static Memo launch() throws Exception {
        forgetMemo();
        return new Memo(RuntimeEnvironment.getApplication(), "memo-test");
    }

    @Test
    public void savedValuesPersistAcrossLaunchesAndIsValidTellsASaveHappened() throws Exception {
        launch();
        // A store that has never been saved reports IsValid false.
        assertFalse(Memo.IsValid);
        Memo.Write("name", "lullaby");
        Memo.Write("count", 7);
        // 1L << 40 is beyond the int range, so the read checks that the long path keeps every bit.
        Memo.WriteLong("time", 1L << 40);
        Memo.Write("flag", true);
        Memo.Save();

        launch();
        assertTrue(Memo.IsValid);
        assertEquals("lullaby", Memo.Read("name", ""));
        assertEquals(7, Memo.Read("count", 0));
        assertEquals(1L << 40, Memo.ReadLong("time", 0));
        assertTrue(Memo.Read("flag", false));

        Memo.Delete();
        launch();
        // After Delete the next launch is back to a store never saved.
        assertFalse(Memo.IsValid);
        assertFalse(Memo.Contains("name"));
    }

    @Test
    public void aValueOfTheWrongTypeIsRemovedAndTheDefaultReturned() throws Exception {
        launch();
        Memo.Write("count", "seven");
        Memo.Save();

        // Reading a string as an int returns the default 3 and also removes the key, from Memo and
        // from the underlying SharedPreferences.
        assertEquals(3, Memo.Read("count", 3));
        assertFalse(Memo.Contains("count"));
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("memo-test", Context.MODE_PRIVATE).contains("count"));
    }
}
