/*
 * One test parses a link, with the scheme prefix passed separately, and checks the four fields it
 * yields.
 */
package com.albetia.youguang.util;

import static org.junit.Assert.assertEquals;

import com.albetia.youguang.model.PseudoProtocolEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The epipe:// links of the web pages: one separator after the scheme, key=value pairs split on
 * '&', and url taking the whole rest of the link.
 */
@RunWith(RobolectricTestRunner.class)
public class PseudoProtocolParserTest {

    @Test
    public void readsThePairsAndUrlTakesTheRest() {
        PseudoProtocolEntity entity = PseudoProtocolParser.parse(
                "epipe://?mark=newsdetail&_id=42&data=imgurl=a.png&url=https://apps.example/a?x=1&y=2", "epipe://");

        assertEquals("newsdetail", entity.getMark());
        assertEquals("42", entity.get_id());
        // The data value itself holds an '=', and it is kept whole, so a pair splits only at its
        // first '='.
        assertEquals("imgurl=a.png", entity.getData());
        // The '&y=2' is not read as a separate pair, because url runs to the end of the link.
        assertEquals("https://apps.example/a?x=1&y=2", entity.getUrl());
    }
}
