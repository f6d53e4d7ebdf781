package com.zendatra.healthy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The input rules accounts rest on: ID card numbers and the password hash the server compares. */
public class AccountRulesTest {

    @Test
    public void idCardNumbersFollowGb11643() {
        for (String valid : new String[] {"320106199003071234", "11010519491231002X", "11010519491231002x",
                "330106198503152310", "110105491231002"}) {
            assertEquals(valid, "", IDCardValidateUtil.IDCardValidate(valid));
        }
        for (String invalid : new String[] {"320106199003071235", "32010619900307123", "32010619900307123A",
                "320106199002301234", "320106209901011234", "990106199003071234", "3201061990030712341", "",
                "11010549123100A"}) {
            assertNotEquals(invalid, "", IDCardValidateUtil.IDCardValidate(invalid));
        }
    }

    @Test
    public void passwordHashIsTheLowerHexMd5OfTheUtf8TextAsTheSeedStoresIt() throws Exception {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", EncryptUtils.MD5(""));
        assertEquals("f47bf2fb76cf064228af8ae8b5568eae", EncryptUtils.MD5("密码abc"));
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        String[][] users = {{"13812345678", "123456"}, {"15900001111", "654321"}};
        for (String[] u : users) {
            for (JsonElement e : seed.getAsJsonArray("users")) {
                if (u[0].equals(e.getAsJsonObject().get("Telephone").getAsString())) {
                    assertEquals(e.getAsJsonObject().get("Password").getAsString(), EncryptUtils.MD5(u[1]));
                }
            }
        }
    }
}
