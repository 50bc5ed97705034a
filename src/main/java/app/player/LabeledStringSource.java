/*
 * Wraps a label in a LabeledValue, passing null, false and 1 for the other arguments.
 */
package app.player;

import media.LabeledValue;

public final class LabeledStringSource extends LabeledValue {

    public LabeledStringSource(String label) {
        super(label, null, false, 1);
    }

}
