/*
 * Orders contacts by sectionLetter, with '#' after every other letter, and within a letter by
 * nickname, a null nickname comparing as the text "null".
 */
package sh.lilith.lilithchat.pojo;

import java.util.Comparator;

/** Contacts by index letter, '#' last, then by name. */
public class ContactComparator implements Comparator<ContactItem> {
    @Override
    public int compare(ContactItem left, ContactItem right) {
        if (left.sectionLetter != right.sectionLetter) {
            if (left.sectionLetter == '#' || right.sectionLetter == '#') {
                // For example '#' against 'B' gives 1.
                return left.sectionLetter == '#' ? 1 : -1;
            }
            return left.sectionLetter < right.sectionLetter ? -1 : 1;
        }
        return String.valueOf(left.nickname).compareTo(String.valueOf(right.nickname));
    }
}
