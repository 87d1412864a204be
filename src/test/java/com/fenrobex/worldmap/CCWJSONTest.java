/*
 * Checks CCWJSON's three geocode readers on raw answer strings. Names, latitudes and longitudes
 * come back as parallel arrays in result order. The tested answers that are null, empty, not OK,
 * without results or not JSON give null from all three readers.
 */
package com.fenrobex.worldmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CCWJSONTest {

    @Test
    public void okAnswerGivesNamesAndCoordinatesInResultOrder() {
        String answer = "{\"status\": \"OK\", \"results\": ["
                + "{\"formatted_address\": \"Paris, France\", \"geometry\": {\"location\": {\"lat\": 48.856614, \"lng\": 2.3522219}}},"
                + "{\"formatted_address\": \"Paris, TX, USA\", \"geometry\": {\"location\": {\"lat\": 33.6609389, \"lng\": -95.555513}}}]}";
        assertArrayEquals(new String[]{"Paris, France", "Paris, TX, USA"}, CCWJSON.getGoogleMapsGeocodeNames(answer));
        // Coordinates keep the digits of the answer as text: 48.856614 stays exactly that string
        // and is not reformatted.
        assertArrayEquals(new String[]{"48.856614", "33.6609389"}, CCWJSON.getGoogleMapsGeocodeLatitudes(answer));
        assertArrayEquals(new String[]{"2.3522219", "-95.555513"}, CCWJSON.getGoogleMapsGeocodeLongitudes(answer));
    }

    @Test
    public void failedOrEmptyAnswersGiveNoResults() {
        for (String answer : new String[]{null, "", "{\"status\": \"ZERO_RESULTS\", \"results\": []}",
                "{\"status\": \"REQUEST_DENIED\"}", "{\"status\": \"OK\"}", "<html>"}) {
            assertNull(answer, CCWJSON.getGoogleMapsGeocodeNames(answer));
            assertNull(answer, CCWJSON.getGoogleMapsGeocodeLatitudes(answer));
            assertNull(answer, CCWJSON.getGoogleMapsGeocodeLongitudes(answer));
        }
        // a result without coordinates leaves its entry empty
        String partial = "{\"status\": \"OK\", \"results\": [{\"formatted_address\": \"Nowhere\"}]}";
        // A result with no geometry still takes its slot, so the arrays stay aligned by index with
        // the names.
        assertArrayEquals(new String[]{null}, CCWJSON.getGoogleMapsGeocodeLatitudes(partial));
    }
}
