/*
 * Orders two objects; AssetStore.loadSettings inserts each setting after entries not greater.
 */
package unnamed;

public interface Comparator {
	int compare(Object first, Object second);
}
