/*
 * Each test runs JsonSerializer.DEFAULT one way. MeetSheCoinsResult carries a whole case_coin and
 * a fractional coin_price, and Boxed carries boxed fields that can hold null. read deserializes
 * into MeetSheCoinsResult and casts the result.
 */
package com.lanravio.sevenlover.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonSyntaxException;
import com.lanravio.sevenlover.api.response.MeetSheCoinsResult;

import org.fans.http.frame.packet.ApiPacket;
import org.junit.Test;

/**
 * The number rules of the api package's JsonSerializer, one test per rule.
 */
public class JsonSerializerTest {

    /** A packet with boxed numbers, which can hold a JSON null. */
    static class Boxed implements ApiPacket {
        /**
         * Both fields start as null, so serializing an unset Boxed shows whether nulls are left
         * out or written as text.
         */
        Integer count;
        Float price;
    }

    private static MeetSheCoinsResult read(String json) {
        return (MeetSheCoinsResult) JsonSerializer.DEFAULT.deserialize(json, MeetSheCoinsResult.class);
    }

    @Test
    public void numbersAreWrittenAsStrings() {
        MeetSheCoinsResult result = new MeetSheCoinsResult();
        result.setCase_coin(5);
        result.setCoin_price(2.5f);
        // 5 becomes "5" and 2.5f becomes "2.5", both quoted.
        assertEquals("{\"case_coin\":\"5\",\"coin_price\":\"2.5\"}", JsonSerializer.DEFAULT.serialize(result));
    }

    @Test
    public void unsetNumbersAreNotSentAsText() {
        assertEquals("{}", JsonSerializer.DEFAULT.serialize(new Boxed()));
    }

    @Test
    public void intsAreReadFromNumbersOrNumericStrings() {
        // A bare 5 and the string "5" both read as 5.
        assertEquals(5, read("{\"case_coin\":5}").getCase_coin());
        assertEquals(5, read("{\"case_coin\":\"5\"}").getCase_coin());
    }

    @Test(expected = JsonSyntaxException.class)
    public void fractionInIntFieldFails() {
        // 2.5 in the whole-number field throws instead of being cut to 2.
        read("{\"case_coin\":2.5}");
    }

    @Test
    public void nullStaysNull() {
        // A JSON null leaves a boxed field null rather than turning it into 0.
        Boxed boxed = (Boxed) JsonSerializer.DEFAULT.deserialize("{\"count\":null,\"price\":null}", Boxed.class);
        assertNull(boxed.count);
        assertNull(boxed.price);
    }
}
