package sh.lilith.lilithchat.lib.util;

import java.nio.charset.Charset;

/**
 * The index letter of a name's first character: the letter itself for Latin letters, the first
 * letter of the pinyin for the common Chinese characters (GB2312 level 1, which is in pinyin order),
 * else the character unchanged.
 */
public class PinyinHelper {
    private static final Charset GB2312 = Charset.forName("GB2312");
    // where each initial starts in GB2312 level 1 (row * 100 + column), and where the table ends
    private static final int[] STARTS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635,
            3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final String INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    public static char getFirstLetter(char c) {
        // ASCII letters come back upper-case, and other ASCII characters as they are.
        if (c < 0x80) {
            return Character.toUpperCase(c);
        }
        byte[] bytes = String.valueOf(c).getBytes(GB2312);
        if (bytes.length == 2) {
            // Each GB2312 byte here is offset by 160. For example, 0xB0, 0xA1 give 16 * 100 + 1 =
            // 1601, the table's first start.
            int code = ((bytes[0] & 0xff) - 160) * 100 + (bytes[1] & 0xff) - 160;
            // There are 23 initials and 24 bounds, so STARTS[i + 1] stays in range. Codes outside
            // the table return c.
            for (int i = 0; i < INITIALS.length(); i++) {
                if (code >= STARTS[i] && code < STARTS[i + 1]) {
                    return INITIALS.charAt(i);
                }
            }
        }
        return c;
    }
}
