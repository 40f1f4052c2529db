/*
 * Checks four enums whose values come from resources. fromValue must undo getValue for every
 * constant, given stored values must map to given constants, and the unknown value 9 must fall
 * back to each enum's default.
 */
package com.zaldetor.torlenor.main.enums;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The filter enums map their stored values back to themselves, and an unknown value to the default. */
@RunWith(RobolectricTestRunner.class)
public class FilterEnumsTest {

    @Test
    public void valuesMapBackAndUnknownValuesGiveTheDefault() {
        // The values are resource integers, so every lookup takes the app's resources.
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // This round trip fails if two constants of an enum share one value.
        for (BarType t : BarType.values()) assertEquals(t, BarType.fromValue(res, t.getValue(res)));
        for (BarHomeCourt t : BarHomeCourt.values()) assertEquals(t, BarHomeCourt.fromValue(res, t.getValue(res)));
        for (PartyStatus t : PartyStatus.values()) assertEquals(t, PartyStatus.fromValue(res, t.getValue(res)));
        for (PartyMemberLimit t : PartyMemberLimit.values()) assertEquals(t, PartyMemberLimit.fromValue(res, t.getValue(res)));

        assertEquals(BarType.DISCO_BAR, BarType.fromValue(res, 1));
        assertEquals(BarType.MUSIC_BAR, BarType.fromValue(res, 3));
        assertEquals(BarHomeCourt.OTHER, BarHomeCourt.fromValue(res, 0));
        assertEquals(PartyStatus.YI_QU_XIAO, PartyStatus.fromValue(res, 3));
        assertEquals(PartyStatus.YI_JIE_SHU, PartyStatus.fromValue(res, 4));
        assertEquals(PartyMemberLimit.M_40, PartyMemberLimit.fromValue(res, 5));

        assertEquals(BarType.NONE, BarType.fromValue(res, 9));
        // BarHomeCourt falls back to HOME_COURT, not to a NONE constant as the other enums do.
        assertEquals(BarHomeCourt.HOME_COURT, BarHomeCourt.fromValue(res, 9));
        assertEquals(PartyStatus.NONE, PartyStatus.fromValue(res, 9));
        assertEquals(PartyMemberLimit.NONE, PartyMemberLimit.fromValue(res, 9));
        // DEFAULT is a resource id; the integer it holds maps to the same constant as an unknown
        // value does.
        assertEquals(BarHomeCourt.HOME_COURT, BarHomeCourt.fromValue(res, res.getInteger(BarHomeCourt.DEFAULT)));
        assertEquals(PartyStatus.NONE, PartyStatus.fromValue(res, res.getInteger(PartyStatus.DEFAULT)));
    }
}
