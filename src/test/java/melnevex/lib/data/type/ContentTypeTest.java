/*
 * Checks ContentType.parseType both ways. Each type's own int value must map back to that type,
 * and 10 must give BOOK. Display names map by words in them, e.g. "Comic" gives MAGAZINE and
 * "Video course" gives SKILLLANE.
 */
package melnevex.lib.data.type;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContentTypeTest {

    @Test
    public void parsesTheServerIntValueOfEveryType() {
        for (ContentType type : ContentType.values()) {
            assertEquals(type, ContentType.parseType(type.getIntValue()));
        }
        assertEquals(ContentType.BOOK, ContentType.parseType(10));
    }

    @Test
    public void parsesTypeNamesByTheirFirstMatchingWord() {
        assertEquals(ContentType.AUDIO, ContentType.parseType("Audiobook"));
        assertEquals(ContentType.NEWSPAPER, ContentType.parseType("Newspaper"));
        assertEquals(ContentType.SKILLLANE, ContentType.parseType("Video course"));
        assertEquals(ContentType.BOOK, ContentType.parseType("eBook"));
        assertEquals(ContentType.MAGAZINE, ContentType.parseType("Comic"));
    }
}
