/*
 * Checks that HttpResponse counts only status 200, 201 and 204 as success, and that a null body
 * becomes empty responseText.
 */
package com.dorbefen.locationmanager.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HttpResponseTest {
    @Test
    public void onlyStatus200And201And204AreSuccess() {
        assertTrue(new HttpResponse(200, "ok").isSuccess());
        assertTrue(new HttpResponse(201, "ok").isSuccess());
        assertTrue(new HttpResponse(204, "").isSuccess());
        // Code 202 is in the 2xx range yet fails, so success is not a plain range check.
        assertFalse(new HttpResponse(202, "ok").isSuccess());
        assertFalse(new HttpResponse(301, "moved").isSuccess());
        assertFalse(new HttpResponse(500, "error").isSuccess());
    }

    @Test
    public void nullBodyLeavesResponseTextEmpty() {
        HttpResponse response = new HttpResponse(204, null);
        assertEquals("", response.responseText);
    }
}
