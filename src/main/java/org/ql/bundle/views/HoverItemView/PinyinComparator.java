package org.ql.bundle.views.HoverItemView;

import java.lang.reflect.Method;
import java.util.Comparator;

/**
 * Orders list items by their section letter, read from the item's getSortLetters(): A to Z, with
 * "#" (names that do not start with a letter) last. It serves any item class having that method.
 */
public class PinyinComparator implements Comparator<Object> {

    @Override
    public int compare(Object o1, Object o2) {
        String l1 = sortLetters(o1);
        String l2 = sortLetters(o2);
        boolean other1 = "#".equals(l1);
        boolean other2 = "#".equals(l2);
        if (other1 || other2) {
            return other1 == other2 ? 0 : (other1 ? 1 : -1);
        }
        return l1.compareTo(l2);
    }

    private static String sortLetters(Object o) {
        try {
            Method m = o.getClass().getMethod("getSortLetters");
            Object letters = m.invoke(o);
            return letters == null ? "#" : letters.toString();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(o.getClass().getName() + " has no getSortLetters()", e);
        }
    }
}
