// Stand-in for an outside list helper that can't be had.
package common.util.base.list;

import java.util.ArrayList;

public class ListFactory {
    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<>();
    }
}
