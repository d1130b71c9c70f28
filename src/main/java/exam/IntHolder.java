/*
 * Wraps one mutable Integer, null until set, with public field access.
 */
package exam;

public class IntHolder {
	public Integer value;

	public Integer getValue() {
		return value;
	}

	public void setValue(Integer value) {
		this.value = value;
	}
}
