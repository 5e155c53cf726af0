package unnamed;

public interface EventListener {
	/** source is the component that chose, index what it chose. */
	void onSelect(Object source, int index);
}
