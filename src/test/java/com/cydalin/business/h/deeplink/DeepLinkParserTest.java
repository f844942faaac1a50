/*
 * Checks DeepLinkParser in its two roles. parse rewrites text so that each app link is replaced by
 * its name parameter, or by a fixed label when it has none. For each link it records an entry
 * holding the link's original text and its span in the rewritten string. resolve maps a single
 * link's go parameter to a numeric action type and returns the parameter value that the action
 * uses.
 */
package com.cydalin.business.h.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cydalin.business.push.deeplink.bean.DeepLinkEntry;
import com.cydalin.business.push.deeplink.bean.DeepLinkParseResult;
import com.cydalin.business.push.deeplink.bean.DeepLinkResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** App links in message and feedback text: how they are shown and what a tap on one does. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkParserTest {
    /**
     * This link carries both a name and a percent-encoded url, so it exercises the shown name in
     * parse and the decoding in resolve.
     */
    private static final String NAMED =
            "linkapp://links.example?name=Open&go=url&url=http%3A%2F%2Fh.test%2Fa&end=linkapp";
    /**
     * This link has no name parameter, so parse shows the fixed label 查看 in its place.
     */
    private static final String UNNAMED =
            "linkapp://links.example?go=phone&phone=10086&end=linkapp";

    @Test
    public void linksAreShownByNameAndEntriesPointAtTheShownText() {
        DeepLinkParseResult result = new DeepLinkParser().parse("Hi " + NAMED + " or " + UNNAMED + ".");

        // The entry indexes refer to the rewritten string, not the input. The first link is shown
        // as Open, starting at 3 just after "Hi ".
        assertEquals("Hi Open or 查看.", result.getFinalString());
        assertEquals(2, result.getEntries().size());
        DeepLinkEntry first = result.getEntries().get(0);
        assertEquals(NAMED, first.getGroup());
        assertEquals("Open", result.getFinalString().substring(first.getStartIndex(), first.getEndIndex()));
        DeepLinkEntry second = result.getEntries().get(1);
        assertEquals(UNNAMED, second.getGroup());
        assertEquals("查看", result.getFinalString().substring(second.getStartIndex(), second.getEndIndex()));

        // Text without links comes back unchanged, while an empty input yields null rather than an
        // empty result.
        assertEquals("plain text", new DeepLinkParser().parse("plain text").getFinalString());
        assertNull(new DeepLinkParser().parse(""));
    }

    @Test
    public void aNameAfterOtherParametersIsShown() {
        // The name is read wherever it appears among the parameters, here after go and phone.
        DeepLinkParseResult result = new DeepLinkParser().parse(
                "Call linkapp://links.example?go=phone&phone=10086&name=us&end=linkapp now");

        assertEquals("Call us now", result.getFinalString());
        DeepLinkEntry entry = result.getEntries().get(0);
        assertEquals("us", result.getFinalString().substring(entry.getStartIndex(), entry.getEndIndex()));
    }

    @Test
    public void theSameLinkTwiceGivesTwoEntries() {
        DeepLinkParseResult result = new DeepLinkParser().parse(UNNAMED + " or " + UNNAMED);

        // Each occurrence is found on its own. The second label starts at 6, after the 2-character
        // label and the 4 characters of " or ", and ends at 8.
        assertEquals("查看 or 查看", result.getFinalString());
        assertEquals(2, result.getEntries().size());
        assertEquals(6, result.getEntries().get(1).getStartIndex());
        assertEquals(8, result.getEntries().get(1).getEndIndex());
    }

    @Test
    public void resolveGivesTheActionTypeAndItsValue() {
        DeepLinkParser parser = new DeepLinkParser();
        // The traced mapping is url to 1, phone to 2, ext_url to 0, message to 3 and activity to
        // 4. Each value comes from the parameter that the go value names, and url values come back
        // percent-decoded.
        assertAction(parser.resolve(NAMED), 1, "http://h.test/a");
        assertAction(parser.resolve(UNNAMED), 2, "10086");
        assertAction(parser.resolve("linkapp://links.example?go=ext_url&url=https%3A%2F%2Fx.test&end=linkapp"),
                0, "https://x.test");
        assertAction(parser.resolve("linkapp://links.example?go=message&content=hello&end=linkapp"), 3, "hello");
        assertAction(parser.resolve("linkapp://links.example?go=activity&activity_android=com.x.A&end=linkapp"),
                4, "com.x.A");
        // A go value that matches no known action resolves to null.
        assertNull(parser.resolve("linkapp://links.example?go=nowhere&end=linkapp"));
    }

    /**
     * Both checks read from the result, so a null from resolve fails here with a
     * NullPointerException rather than an assertion message.
     */
    private static void assertAction(DeepLinkResult result, int type, String value) {
        assertEquals(type, result.getActionType());
        assertEquals(value, result.getUrl());
    }
}
