/*
 * Orders SortEntry objects by label and, for equal labels, by sortKey: ("a","2") sorts before
 * ("b","1"), and ("a","1") before ("a","2").
 */
package unnamed;

final class SortEntryComparator implements Comparator
{

    SortEntryComparator()
    {
    }

    public final int compare(Object first, Object second)
    {
        SortEntry left = (SortEntry)first;
        SortEntry right = (SortEntry)second;
        int result = left.label.compareTo(right.label);
        if(result == 0)
            return left.sortKey.compareTo(right.sortKey);
        else
            return result;
    }
}
