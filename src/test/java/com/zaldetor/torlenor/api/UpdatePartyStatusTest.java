/*
 * Fills the shared static HttpApi.mPartyList with three parties of status 1 and checks which
 * entries two updatePartyStatus calls change.
 */
package com.zaldetor.torlenor.api;

import static org.junit.Assert.assertEquals;

import com.zaldetor.torlenor.main.model.Party;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** updatePartyStatus changes the listed party with that id, and no other. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePartyStatusTest {

    /**
     * Runs both before and after each test, so the static list that tests share starts and ends
     * empty.
     */
    @Before
    @After
    public void clear() {
        HttpApi.mPartyList.clear();
    }

    @Test
    public void changesOnlyThePartyWithThatId() throws Exception {
        for (int id = 1; id <= 3; id++) {
            HttpApi.mPartyList.add(Party.create(new JSONObject().put("id", id).put("status", 1)));
        }
        HttpApi.updatePartyStatus(2, 0);
        // No listed party has id 7, so this call must change nothing.
        HttpApi.updatePartyStatus(7, 0);
        assertEquals(1, HttpApi.mPartyList.get(0).getStatus());
        assertEquals(0, HttpApi.mPartyList.get(1).getStatus());
        assertEquals(1, HttpApi.mPartyList.get(2).getStatus());
    }
}
