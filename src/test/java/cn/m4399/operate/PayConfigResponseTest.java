/*
 * Checks that PayConfigResponse.parse keeps only pay_config entries whose code it knows and whose
 * value is an object, sorts them by their order field, and sets permNum to 2 when the JSON gives
 * none.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayConfigResponseTest {

    @Test
    public void parseKeepsKnownCodesInOrderAndDefaultsPermNum() throws Exception {
        PayConfigResponse response = new PayConfigResponse();
        response.parse(new JSONObject("{\"pay_config\":{"
                + "\"54\":{\"order\":3},\"999\":{\"order\":0},\"0\":{\"order\":2},"
                + "\"163\":{\"order\":1},\"77\":\"not an object\"}}"));

        // 999 is dropped as an unknown code and 77 because its value is not an object. The rest
        // come out by ascending order: 163 (1), 0 (2), 54 (3).
        assertEquals(3, response.items.size());
        assertEquals("163", response.items.get(0).code);
        assertEquals("0", response.items.get(1).code);
        assertEquals("54", response.items.get(2).code);
        assertEquals(2, response.permNum);
    }
}
