/*
 * Checks how GsonRequest turns a raw HTTP reply into a ResponseEntity without any network: parse
 * builds a POST request with empty listeners and feeds a 200 reply straight to
 * parseNetworkResponse. The single test covers a plain JSON body, the same body after
 * EncryptHelper.Encrypt, and an empty body.
 */
package com.zendatra.healthy.http.gson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.utils.EncryptHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest {

    /**
     * Only parsing runs, so the URL and listeners are never used; the body is encoded as UTF-8 to
     * match the declared charset, which keeps the Chinese message intact.
     */
    private Response<ResponseEntity> parse(String body) {
        GsonRequest<ResponseEntity> request = new GsonRequest<>(Request.Method.POST,
                "http://s.healthserver.example:7072/LoveHealthMain/Check", ResponseEntity.class, r -> { }, e -> { });
        return request.parseNetworkResponse(new NetworkResponse(200, body.getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap("Content-Type", "application/json; charset=UTF-8"), false));
    }

    @Test
    public void repliesParseAsPlainOrEncryptedJsonAndEmptyIsAnError() throws Exception {
        String json = "{\"State\":\"0\",\"ErrorMessage\":\"密码错误\"}";
        // A State of 0 maps to FAIL.
        assertEquals(ResponseEntity.HttpState.FAIL, parse(json).result.getHttpState());
        // The encrypted form of the same JSON parses to the same error message, so this request
        // accepts both forms.
        ResponseEntity decrypted = parse(EncryptHelper.Encrypt(json)).result;
        assertEquals("密码错误", decrypted.getErrorMessage());
        // An empty body does not produce a successful response.
        assertFalse(parse("").isSuccess());
    }
}
