package unnamed;

/** A component that shows focus by a flag instead of an active list. */
public abstract class Focusable extends Component {
	public boolean focused;

	public boolean isFocusable() {
		return true;
	}
}
