/*
 * A mutable int wrapper whose value is zero until setValue is called.
 */
package jp.bririzo;

public class IntHolder {
    private int value;

    public int getValue() {
        return this.value;
    }

    public void setValue(int v) {
        this.value = v;
    }
}
