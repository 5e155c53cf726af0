/*
 * ListBuffer keeps object references in an array that doubles when full. add appends, and removeAt
 * closes the gap by shifting later entries left, so entries stay packed from index zero. Lookups
 * match by identity.
 */
package unnamed;

/**
 * A growable list of objects. count is the number of entries in items; size mirrors it.
 */
public final class ListBuffer {
    public Object[] items;
    public int count;
    public int size;

    public ListBuffer() {
        this(10);
    }

    public ListBuffer(int capacity) {
        // A capacity of zero or less becomes 1, so the doubling in add never produces an empty
        // array.
        items = new Object[capacity > 0 ? capacity : 1];
    }

    public final void add(Object item) {
        if (count == items.length) {
            // Ten slots grow to twenty on the eleventh add.
            Object[] grown = new Object[count * 2];
            System.arraycopy(items, 0, grown, 0, count);
            items = grown;
        }
        items[count++] = item;
        size = count;
    }

    public final Object get(int index) {
        return items[index];
    }

    public final int indexOf(Object item) {
        for (int i = 0; i < count; i++) {
            // Uses == rather than equals and returns the first match.
            if (items[i] == item) {
                return i;
            }
        }
        return -1;
    }

    public final int find(Object item) {
        return indexOf(item);
    }

    public final void removeAt(int index) {
        // index must be below count. With count 5 and index 1, three entries move left.
        System.arraycopy(items, index + 1, items, index, count - index - 1);
        items[--count] = null;
        size = count;
    }

    public final void remove(Object item) {
        int index = indexOf(item);
        if (index != -1) {
            removeAt(index);
        }
    }

    /** Drops the reference held at index; the entry stays counted. */
    public final void dispose(int index) {
        items[index] = null;
    }

    public final void clear() {
        for (int i = 0; i < count; i++) {
            items[i] = null;
        }
        count = 0;
        size = 0;
    }
}
